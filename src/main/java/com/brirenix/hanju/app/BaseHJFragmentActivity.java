package com.brirenix.hanju.app;

import com.baoyun.common.ui.base.BaseActivity;

/**
 * Base of the screens that hold fragments. The common base screen already is a support
 * FragmentActivity that knows whether it is in the foreground and lays out under the status bar.
 */
public class BaseHJFragmentActivity extends BaseActivity {
}
