/*
 * requestPermission either answers at once or adds a headless RequestFragment to the fragment's
 * child manager and asks through it. The child removes itself when the answer arrives and then
 * hands the answer to the callback.
 */
package com.privera.assistant.util;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for one permission from a fragment and hands the answer to the callback: at once when the
 * permission is held, otherwise through a child fragment that receives the user's answer.
 */
public class PermissionHelper {
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public static void requestPermission(Fragment fragment, String permission, PermissionCallback callback) {
        // requireContext throws when the fragment is not attached, so this must be called from an
        // attached fragment.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
            return;
        }
        RequestFragment request = new RequestFragment();
        request.callback = callback;
        // commitNow attaches the child synchronously before requestPermissions is called on it.
        fragment.getChildFragmentManager().beginTransaction().add(request, null).commitNow();
        // The answer arrives only in this child, so the fixed request code 1 needs no check.
        request.requestPermissions(new String[]{permission}, 1);
    }

    public static class RequestFragment extends Fragment {
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty grantResults, which the platform returns when the request is interrupted,
            // counts as denied.
            callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
