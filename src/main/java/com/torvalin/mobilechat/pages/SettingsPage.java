/*
 * Settings screen that shows the app version, the signed-in user's full name and chat name, a
 * logout button and a notification switch. Everything is wired once in init. The switch's first
 * state is worked out in a posted task from the runtime permission and the stored preference.
 * Turning it on asks the hosting MainActivity for POST_NOTIFICATIONS permission if needed, then
 * subscribes through FirebaseHelper. Turning it off unsubscribes. If either fails, the switch is
 * flipped back without firing its listener again.
 */
package com.torvalin.mobilechat.pages;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_fragments.CVSActivity;
import com.torvalin.mobilechat.BuildConfig;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.utils.ChatUtils;
import com.torvalin.mobilechat.utils.FirebaseHelper;
import com.torvalin.mobilechat.utils.StringUtils;

public class SettingsPage extends AbstractPage {
  private static final String TAG = SettingsPage.class.getSimpleName();
  private FrameLayout frmLogout;
  private TextView txtVersion, txtFirstLastName, txtChatName;
  private Switch switchCompat;

  /**
   * Every constructor funnels into init, so inflating from XML or creating the view in code builds
   * the same view tree.
   */
  public SettingsPage(Context context) {
    super(context);
    init(context);
  }

  public SettingsPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SettingsPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @Override
  public String getTitle() {
    return getResources().getString(R.string.title_settings);
  }

  @Override
  public void show() {
    // show and refreshData both call loadData, which is empty, so the name fields keep the values
    // read in init.
    loadData();
  }

  @Override
  public void refreshData(boolean forceRefresh) {
    loadData();
  }

  @Override
  public void hide() {
    hideProgressBar();
  }

  private void init(Context context) {
    // MATCH_PARENT lets the page fill its container, and vertical orientation stacks the inflated
    // children.
    setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setOrientation(LinearLayout.VERTICAL);

    // attachToRoot true adds the layout's children directly to this page, which the findViewById
    // calls below depend on.
    LayoutInflater.from(context).inflate(R.layout.page_settings, this, true);

    mContext = context;

    String version = BuildConfig.VERSION_NAME;

    txtVersion = (TextView) findViewById(R.id.txtVersion);
    // The version resource is a format string, and VERSION_NAME fills its argument.
    txtVersion.setText(getResources().getString(R.string.version, version));
    txtFirstLastName = (TextView) findViewById(R.id.txtFirstLastName);
    // A null or empty name clears the text and uses GONE, so the row takes no space instead of
    // showing blank.
    if (!StringUtils.isNullOrEmpty(StaticObject.UserFirstLastName)) {
      txtFirstLastName.setText(StaticObject.UserFirstLastName);
      txtFirstLastName.setVisibility(View.VISIBLE);
    } else {
      txtFirstLastName.setText("");
      txtFirstLastName.setVisibility(View.GONE);
    }
    txtChatName = (TextView) findViewById(R.id.txtChatName);
      if (!StringUtils.isNullOrEmpty(StaticObject.UserChatName)) {
          txtChatName.setText(StaticObject.UserChatName);
          txtChatName.setVisibility(View.VISIBLE);
      } else {
          txtChatName.setText("");
          txtChatName.setVisibility(View.GONE);
      }
      frmLogout = (FrameLayout) findViewById(R.id.frmLogout);
      frmLogout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // The click is logged first, then all user data is cleared using the context stored
              // in init.
              StaticObject.saveToLog(getContext(), TAG, "onLogoutClicked()");
              MobileChatApplication.clearAllUserData(mContext);
          }
      });

    switchCompat = (Switch) findViewById(R.id.switchCompat);
    // The switch setup is posted, so it runs later on the UI thread instead of during
    // construction.
    post(new Runnable() {
      @Override
      public void run() {
        boolean isAppPermissionGranted = ChatUtils.isPostNotificationPermissionGranted();
        boolean isNotificationsEnabled = PrefUtils.getNotificationEnabled(MobileChatApplication.sCntx);
        // The switch shows on only when both checks pass. For example, if the preference is
        // enabled but the permission is revoked, the switch starts off.
        boolean isNotificationsSubscribed = isAppPermissionGranted && isNotificationsEnabled;
        // The checked state is set before the listener is attached, so this initial value never
        // triggers a subscribe or unsubscribe.
        switchCompat.setChecked(isNotificationsSubscribed);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // kept to restore this listener after a silent revert of the switch
            CompoundButton.OnCheckedChangeListener checkedChangeListener = this;
            if (isChecked) {
              // User is trying to enable notifications

              // if user has not granted permission for POST_NOTIFICATIONS
              if (!ChatUtils.isPostNotificationPermissionGranted()) {
                ((MainActivity)context).requestPostNotificationsPermission(isGranted -> {
                  // When permission is granted, a subscription is attempted only if no
                  // notification key is stored yet. If a key already exists, nothing is called and
                  // the switch simply stays on.
                  if (isGranted) {
                    // User granted notification permission
                    // Attempt to subscribe for notifications
                    if (TextUtils.isEmpty(PrefUtils.getNotificationKey(context))) {
                      // A failed subscription reverts the switch through the hosting activity's
                      // runOnUiThread.
                      FirebaseHelper.subscribeForNotifications(new FirebaseHelper.AFirebaseListener() {
                        @Override
                        public void onNotificationSubscribeFailure() {
                          // revert the switch state
                          ((CVSActivity) getContext()).runOnUiThread(() -> {
                            // The listener is detached around setChecked, so the revert does not
                            // re-enter onCheckedChanged and start an unsubscribe. It is reattached
                            // so later taps still work.
                            compoundButton.setOnCheckedChangeListener(null);
                            compoundButton.setChecked(false);
                            compoundButton.setOnCheckedChangeListener(checkedChangeListener);
                          });
                        }
                      });
                    }

                  } else {
                    // User denied notification permission
                    // revert the switch state
                    compoundButton.setOnCheckedChangeListener(null);
                    // On denial the revert runs directly, because it is already inside the
                    // permission callback rather than a FirebaseHelper callback.
                    compoundButton.setChecked(false);
                    compoundButton.setOnCheckedChangeListener(checkedChangeListener);
                  }
                });
                // The return stops the unconditional subscribe below from running while the
                // permission result is still pending.
                return;
              }

              // subscribe
              FirebaseHelper.subscribeForNotifications(new FirebaseHelper.AFirebaseListener() {
                // When permission was already granted, this path subscribes without checking for a
                // stored notification key, unlike the path after the permission request.
                @Override
                public void onNotificationSubscribeFailure() {
                  // revert the switch state
                  ((CVSActivity) getContext()).runOnUiThread(() -> {
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(false);
                    compoundButton.setOnCheckedChangeListener(checkedChangeListener);
                  });
                }
              });

            } else {
              // User is trying to disable notifications
              // unsubscribe
              FirebaseHelper.unsubscribeFromNotifications(new FirebaseHelper.AFirebaseListener() {
                // On success, only the base listener behaviour runs; only the failure callback
                // changes the switch.
                @Override
                public void onNotificationsUnsubscribeSuccess(String message) {
                  super.onNotificationsUnsubscribeSuccess(message);
                }

                @Override
                public void onNotificationsUnsubscribeFailure() {
                  // revert the switch state
                  ((CVSActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      compoundButton.setOnCheckedChangeListener(null);
                      // Failure to unsubscribe puts the switch back on, matching the subscription
                      // that is still active.
                      compoundButton.setChecked(true);
                      compoundButton.setOnCheckedChangeListener(checkedChangeListener);
                    }
                  });
                }
              });
            }
          }
        });
      }
    });
  }

  /**
   * Intentionally left empty; the page shows no data that needs reloading.
   */
  private void loadData() {

  }

  @Override
  public void menuClicked(int selection) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

}
