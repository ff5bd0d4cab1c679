package com.ralbenor.hdold.fragment;

/**
 * Every order of the user: the going list asked without an order_status filter.
 */
public class AllOrderFragment extends GoingFragment {

	/**
	 * The layout argument is ignored; both constructors leave order_status null.
	 */
	public AllOrderFragment(int layoutResID) {
		this();
	}

	public AllOrderFragment() {
		order_status = null;
	}
}
