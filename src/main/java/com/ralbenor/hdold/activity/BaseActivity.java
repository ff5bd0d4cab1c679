/*
 * Common base for the app's activities; it adds nothing to FragmentBaseActivity.
 */
package com.ralbenor.hdold.activity;

import com.ralbenor.hdold.fragment.FragmentBaseActivity;

public abstract class BaseActivity extends FragmentBaseActivity {
}
