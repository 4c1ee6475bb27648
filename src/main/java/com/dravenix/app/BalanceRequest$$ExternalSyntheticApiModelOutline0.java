package com.dravenix.app;

//D8$$SyntheticClass
