package com.dalsalin.voomvoom;

/**
 * Trigger class for DataBinding
 */
public class DataBindingTriggerClass {
}
