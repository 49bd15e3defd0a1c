/*
 * Turns off a bottom navigation bar's shifting mode by writing the private boolean field
 * mShiftingMode of its menu view through reflection, then re-applies each item's own checked
 * state. The bar's first child must be a BottomNavigationMenuView and every child of that a
 * BottomNavigationItemView, or the casts throw.
 */
package com.torvalin.mobilechat.views;

import android.annotation.SuppressLint;

import com.torvalin.mobilechat.utils.L;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            @SuppressWarnings("JavaReflectionMemberAccess") Field shiftingMode = menuView.getClass()
                    .getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is switched back off after the write; if the field is missing or cannot be
            // written, the error is logged and the item loop is skipped.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            L.e("BNVHelper", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            L.e("BNVHelper", "Unable to change value of shift mode");
        }
    }
}
