/*
 * Hosts one fragment, chosen by the "whichFragment" string extra, in a window without an action
 * bar. onCreate starts a background HandlerThread, takes the tag and the whole extras bundle, and
 * calls showFragment. showFragment adds a new fragment under that tag, or closes the activity when
 * the tag is not recognised. onDestroy stops the thread.
 */
package com.belvidor.android.widgets.battery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import promotion.PromotionFragment;

import resources.AnimIds;
import resources.IdRes;
import resources.LayoutIds;

import permissionres.PermissionAnims;

import base.BaseActivity;

public class FragmentHolderNoActionBarHolder
  extends BaseActivity
{
  private Fragment currentFragment;
  /**
   * The launching intent's extras, handed to the new fragment as its arguments.
   */
  private Bundle fragmentArgs;
  private HandlerThread handlerThread;
  private Handler backgroundHandler;
  private String fragmentTag = "";
  private Handler mainHandler = new Handler();
  
  /**
   * If a fragment with this tag already exists in the fragment manager, as after recreation, it is
   * kept and nothing is added.
   */
  private void showFragment(String tag)
  {
    currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
    if (currentFragment == null)
    {
      // The match ignores case, so "promotion fragment" also creates PromotionFragment; any other
      // tag leaves currentFragment null and leads to onBackPressed.
      if (tag.equalsIgnoreCase("Promotion Fragment")) {
        currentFragment = new PromotionFragment();
      }
      if (currentFragment != null)
      {
        if (fragmentArgs != null) {
          currentFragment.setArguments(fragmentArgs);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(IdRes.fragment_container, currentFragment, tag);
        transaction.commit();
        return;
      }
      onBackPressed();
      return;
    }
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    overridePendingTransition(AnimIds.back_enter, PermissionAnims.exit);
  }
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setTheme(BatteryWidgetApplication.instance.getThemeResId());
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getSupportActionBar().hide();
    setContentView(LayoutIds.activity_fragment_holder_no_action_bar);
    handlerThread = new HandlerThread("FragmentNoActionbarHolderThread");
    handlerThread.start();
    // Handler bound to the background thread's looper, which exists only after start().
    backgroundHandler = new Handler(handlerThread.getLooper());
    if (getIntent().getExtras() != null)
    {
      fragmentTag = getIntent().getExtras().getString("whichFragment");
      fragmentArgs = getIntent().getExtras();
    }
    else
    {
      onBackPressed();
    }
    if (fragmentArgs == null) {
      fragmentArgs = new Bundle();
    }
    showFragment(fragmentTag);
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Quitting the looper ends the thread started in onCreate.
    handlerThread.quit();
  }
}
