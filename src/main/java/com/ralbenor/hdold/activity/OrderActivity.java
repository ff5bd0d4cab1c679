/*
 * Hosts three order-list fragments stacked in one container and switched by a radio group. Only
 * the all-orders fragment is added at start; the others are added the first time their button is
 * checked and afterwards hidden and shown rather than recreated. The fragment manager's tags, not
 * the fields, decide whether a tab already exists. onResume swaps the whole panel for a login
 * prompt when the application state check returns false.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.fragment.AllOrderFragment;
import com.ralbenor.hdold.fragment.FinishFragment;
import com.ralbenor.hdold.fragment.FragmentBaseActivity;
import com.ralbenor.hdold.fragment.GoingFragment;

public class OrderActivity extends FragmentBaseActivity {

	private RadioGroup group_xiaoxiao;
	private AllOrderFragment a_fragment;
	private FinishFragment f_fragment;
	private GoingFragment m_fragment;
	public FragmentManager manager;
	FrameLayout layout_order;
	RelativeLayout no_login;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_order);
		group_xiaoxiao = (RadioGroup) findViewById(R.id.group_xiaoxipage);
		manager = getSupportFragmentManager();
		// These instances are not added yet; a restored screen replaces them with the tagged
		// fragments, and a tab whose fragment was never added gets a fresh instance in the
		// listener.
		m_fragment = new GoingFragment(R.layout.fragment_allorder);
		f_fragment = new FinishFragment(R.layout.fragment_allorder);
		a_fragment = new AllOrderFragment(R.layout.fragment_allorder);	
		layout_order = (FrameLayout) findViewById(R.id.layout_order);
		no_login = (RelativeLayout) findViewById(R.id.no_login);
		// Rebuilt from a saved state (after a rotation), the screen has its tabs back: the fields take them.
		if (manager.findFragmentByTag("a_fragment") != null) {
			a_fragment = (AllOrderFragment) manager.findFragmentByTag("a_fragment");
			if (manager.findFragmentByTag("m_fragment") != null) {
				m_fragment = (GoingFragment) manager.findFragmentByTag("m_fragment");
			}
			if (manager.findFragmentByTag("f_fragment") != null) {
				f_fragment = (FinishFragment) manager.findFragmentByTag("f_fragment");
			}
			// Returning skips the add below, which would otherwise put a second all-orders
			// fragment over the restored one.
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(R.id.layout_order, a_fragment, "a_fragment");
		ft.commit();
	}

	@Override
	public void regUIEvent() {
		group_xiaoxiao
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// 开启Fragment事务
						FragmentTransaction ft = manager.beginTransaction();
						// Every fragment already in the manager is hidden first, so after the
						// switch only the chosen one is visible. Tags are checked because a field
						// can hold an instance that was never added, and hiding that would fail.
						if (manager.findFragmentByTag("a_fragment") != null)
							ft.hide(a_fragment);
						if (manager.findFragmentByTag("m_fragment") != null)
							ft.hide(m_fragment);
						if (manager.findFragmentByTag("f_fragment") != null)
							ft.hide(f_fragment);
						
						switch (checkedId) {
						
						case R.id.rb_all:
							if (manager.findFragmentByTag("a_fragment") != null) {
								ft.show(a_fragment);
								// A reused fragment keeps its earlier data, so update() is called
								// to refresh it; a newly added one gets no such call here.
								a_fragment.update();
							} else {
								a_fragment = new AllOrderFragment(
										R.layout.fragment_allorder);
								ft.add(R.id.layout_order, a_fragment, "a_fragment");
							}
							break;
						
					case R.id.rb_going:
							if (manager.findFragmentByTag("m_fragment") != null) {
								ft.show(m_fragment);
								m_fragment.update();
							} else {
								m_fragment = new GoingFragment(
										R.layout.fragment_allorder);
								ft.add(R.id.layout_order, m_fragment, "m_fragment");
							}
							break;
                         
						case R.id.rb_finish:
							if (manager.findFragmentByTag("f_fragment") != null) {
								ft.show(f_fragment);
								f_fragment.update();
							} else {
								f_fragment = new FinishFragment(
										R.layout.fragment_allorder);
								ft.add(R.id.layout_order, f_fragment, "f_fragment");
							}
							break;
						}
						// 提交事务
						ft.commit();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When getStatic() returns true the order container is shown; otherwise the login prompt
		// replaces it.
		if (ApplicationContext.getInstance().getStatic()) {
			layout_order.setVisibility(View.VISIBLE);
			no_login.setVisibility(View.GONE);
			// Only the tab that is currently shown is refreshed; hidden ones get update() when
			// their radio button is checked again.
			if (manager.findFragmentByTag("a_fragment") != null && !a_fragment.isHidden()) {
				a_fragment.update();
			}
			if (manager.findFragmentByTag("m_fragment") != null && !m_fragment.isHidden()) {
				m_fragment.update();
			}
			if (manager.findFragmentByTag("f_fragment") != null && !f_fragment.isHidden()) {
				f_fragment.update();
			}

        } else {
			layout_order.setVisibility(View.GONE);
			no_login.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it opens the login screen through the base
	 * class helper.
	 */
	public void login(View v) {
        startActivity(LoginsActivity.class);
    }
}
