package com.torvalin.mobilechat;

//this class only exist to trigger databinding processor.
public class DataBindingTriggerClass {
}
