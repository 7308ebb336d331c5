package com.seltanor.happysignature.base;

/**
 * Base for screens that host fragments. BaseActivity is already an AppCompatActivity, so it gives
 * the support fragment manager, injection in onCreate, toast and fullWindow; this name is kept for
 * the screens that use it.
 */
public class BaseFragmentActivity extends BaseActivity {
}
