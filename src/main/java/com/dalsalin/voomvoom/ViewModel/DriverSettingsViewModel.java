/*
 * A ViewModel with no state or behaviour beyond its base class.
 */
package com.dalsalin.voomvoom.ViewModel;

import androidx.lifecycle.ViewModel;

public class DriverSettingsViewModel extends ViewModel {}
