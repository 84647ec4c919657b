/*
 * Central place for Android runtime-permission work: it checks whether groups of permissions are
 * granted, asks the system whether a rationale should be shown, sends permission requests from an
 * activity or a fragment, and opens the system settings screens for the app's details and for
 * drawing over other apps. Each group is a fixed set of manifest permissions, and the check and
 * request methods for a group use the same set, so a group counts as granted only when every
 * member is. Results come back to the caller's activity or fragment under the request code used
 * here: 1 for contacts, 2 for audio, 3 for camera, 4 for phone, 5 for storage and 7 for the
 * combined request, unless a code is passed in. A SharedPreferences file named
 * "permissions_settings" holds one boolean asked flag per PermissionType. savePermissionAsked
 * writes that flag, getPermissionAsked reads it, and several request methods reset it to false
 * when a rationale is due.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrizo.mobile.android.logging.Logger2;

import java.util.ArrayList;

public class PermissionsHandler {

  /**
   * Each constant carries a lowercase key, returned by toString, that serves as the
   * SharedPreferences key for its asked flag, so changing a key orphans flags already stored under
   * the old one. In requestPermissions the four storage constants all map to the same two storage
   * permissions, and MinimizedCallView maps to nothing.
   */
  public enum PermissionType {
    Contacts("contacts"),
    Camera("camera"),
    MicroPhone("microphone"),
    Phone("phone"),
    StorageGroups("storage_groups"),
    StorageFuturePresence("storage_presence"),
    StorageVCard("storage_vcard"),
    StorageGallery("storage_gallery"),
    MinimizedCallView("minimized_view"),
    Location("location"),
    ;
    private final String value;

    PermissionType(String value) {
      this.value = value;
    }

    /**
     * Returns the stored key instead of the constant name, so Contacts is saved under "contacts"
     * and MicroPhone under "microphone".
     */
    @Override
    public String toString() {
      return value;
    }
  }

  /**
   * Created on first use by getInstance. The handler has no per-instance state; its data lives in
   * the static arrays and in SharedPreferences.
   */
  static private PermissionsHandler instance = null;

  /**
   * Permission groups handed to the request calls; each matches the set checked by the
   * corresponding is...Granted method.
   */
  private static String[] contactsPermissions =
      {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
          Manifest.permission.GET_ACCOUNTS};

  private static String[] audioPermissions =
      {Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};

  private static String[] cameraPermissions = {Manifest.permission.CAMERA};

  private static String[] phonePermissions =
      {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

  /**
   * Shared by both requestStoragePermission overloads, whatever PermissionType they are given.
   */
  private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private PermissionsHandler() {

  }

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  static public PermissionsHandler getInstance() {
    if (PermissionsHandler.instance == null) {
      PermissionsHandler.instance = new PermissionsHandler();
    }

    return PermissionsHandler.instance;
  }

  /**
   * Returns whether a rationale should be shown for any of the storage permissions.
   */
  public boolean shouldShowStorageRationale(final AppCompatActivity activity) {
    // True only after at least one earlier denial that was not marked "don't ask again".
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ||
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * Writes the flag under the type's key, for example Phone under "phone". apply() updates the
   * in-memory preferences at once and writes to disk in the background, so an immediate
   * getPermissionAsked already sees the new value.
   */
  public void savePermissionAsked(Context context, PermissionType permissionType, boolean value) {
    SharedPreferences preferences =
        context.getSharedPreferences("permissions_settings", Context.MODE_PRIVATE);

    final SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(permissionType.toString(), value).apply();
  }

  /**
   * Returns whether a rationale should be shown for the camera permission.
   */
  public boolean shouldShowCameraRationale(final FragmentActivity activity) {
    // The if/else only returns the library's answer unchanged.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether a rationale should be shown for any of the contacts permissions.
   */
  public boolean shouldShowContactsRationale(final AppCompatActivity activity) {
    // Any one of the three contacts permissions needing a rationale is enough; the calls
    // short-circuit from left to right.
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) ||
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CONTACTS) ||
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS);
  }

  public boolean isCameraGranted(Context context) {
    // A null context is reported as not granted instead of reaching checkSelfPermission.
    if (context == null) {
      return false;
    } else {
      int hasCameraPermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

      return hasCameraPermission == PackageManager.PERMISSION_GRANTED;
    }
  }

  /**
   * True only when READ_CONTACTS, WRITE_CONTACTS and GET_ACCOUNTS are all granted.
   */
  public boolean isContactsGranted(Context context) {
    // Null context gives false, like the other checks.
    if (context == null) {
      return false;
    } else {
      int hasReadContactPermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
      int hasWriteContactPermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);

      int hasGetAccounts =
              ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);

      return hasReadContactPermission == PackageManager.PERMISSION_GRANTED &&
          hasWriteContactPermission == PackageManager.PERMISSION_GRANTED
              && hasGetAccounts == PackageManager.PERMISSION_GRANTED;
    }
  }

  /**
   * Settings.canDrawOverlays exists from API level 23. The overlay permission is not granted
   * through requestPermissions but on the screen opened by openOverlaySettings.
   */
  public boolean hasOverlayPermission(Context context) {
    return Settings.canDrawOverlays(context);
  }

  public boolean isAudioGranted(Context context) {
    if (context == null) {
      return false;
    } else {
      int hasModifyAudioPermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS);

      int hasRecordAudioPermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

      // Both must be granted; for example, RECORD_AUDIO granted but MODIFY_AUDIO_SETTINGS denied
      // gives false.
      return hasModifyAudioPermission == PackageManager.PERMISSION_GRANTED &&
          hasRecordAudioPermission == PackageManager.PERMISSION_GRANTED;
    }
  }

  public boolean isPhoneGranted(Context context) {
    if (context == null) {
      return false;
    } else {
      int hasCallPhonePermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
      int hasReadPhoneStatePermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

      // Returns true only when both CALL_PHONE and READ_PHONE_STATE are granted.
      return hasCallPhonePermission == PackageManager.PERMISSION_GRANTED &&
          hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED;
    }
  }

  public boolean isStorageGranted(Context context) {
    if (context == null) {
      return false;
    } else {
      int hasReadStoragePermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
      int hasWriteStoragePermission =
          ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

      // Read and write storage must both be granted for true.
      return hasReadStoragePermission == PackageManager.PERMISSION_GRANTED &&
          hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED;
    }
  }

  /**
   * Returns whether a rationale should be shown for any of the audio permissions.
   */
  public boolean shouldShowAudioRationale(final AppCompatActivity activity) {
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) ||
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.MODIFY_AUDIO_SETTINGS);
  }

  /**
   * Opens the system details page for this app's package, where the user can still grant
   * permissions after choosing not to be asked again. NEW_TASK lets a non-activity context start
   * it, and NO_HISTORY with EXCLUDE_FROM_RECENTS keeps that screen out of the back stack and the
   * recents list.
   */
  public void openAppSettings(Context context) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(intent);
  }

  /**
   * Returns whether a rationale should be shown for any of the phone permissions.
   */
  public boolean shouldShowPhoneRationale(final AppCompatActivity activity) {
    // True when either phone permission needs a rationale.
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE) ||
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
  }

  /**
   * Reads from the same "permissions_settings" file that savePermissionAsked writes; a type that
   * was never saved reads as false.
   */
  public boolean getPermissionAsked(Context context, PermissionType permissionType){
    SharedPreferences preferences = context.getSharedPreferences("permissions_settings", Context.MODE_PRIVATE);
    return preferences.getBoolean(permissionType.toString(), false);
  }

  /**
   * Requests the {@link Manifest.permission#CAMERA}
   * permission. When a rationale should be shown, this is only logged.
   */
  public void requestCameraPermission(final FragmentActivity activity) {
    // Both branches send the same request with code 3; the rationale branch only adds an
    // error-level log line before it.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
      Logger2.e("PermissionsHandler",
          "Displaying Camera permission rationale to provide additional context.");

      ActivityCompat.requestPermissions(activity, cameraPermissions,
          3);
    } else {

      ActivityCompat.requestPermissions(activity, cameraPermissions,
          3);
    }
  }

  /**
   * Requests the {@link Manifest.permission#CAMERA}
   * permission. When a rationale should be shown, this is only logged.
   */
  public void requestCameraPermission(final Fragment fragment) {
    // Requesting through the fragment delivers the result to the fragment's own
    // onRequestPermissionsResult with code 3.
    if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
      Logger2.e("PermissionsHandler",
          "Displaying Camera permission rationale to provide additional context.");

      fragment.requestPermissions(cameraPermissions,
          3);
    } else {

      fragment.requestPermissions(cameraPermissions,
          3);
    }
  }

  /**
   * Requests the Contacts permissions. When a rationale should be shown, this is only logged.
   */
  public void requestContactsPermission(final AppCompatActivity activity) {
    // Reuses shouldShowContactsRationale; code 1 is the same one the fragment overload uses by
    // default.
    if (shouldShowContactsRationale(activity)) {
      Logger2.e("PermissionsHandler",
          "Displaying contacts permission rationale to provide additional context.");

      ActivityCompat.requestPermissions(activity, contactsPermissions,
          1);
    } else {

      ActivityCompat.requestPermissions(activity, contactsPermissions,
          1);
    }
  }

  /**
   * Requests the Contacts permissions. When a rationale should be shown, this is only logged.
   */
  public void requestContactsPermission(final Fragment fragment) {
    // Uses code 1, so results match those of the activity overload.
    requestContactsPermissionWithCode(fragment, 1);
  }

  /**
   * Requests the Contacts permissions with the given request code. When a rationale should be
   * shown, it is logged and the asked flag for contacts is reset.
   */
  public void requestContactsPermissionWithCode(final Fragment fragment, int code) {
    // Same three-way test as shouldShowContactsRationale, asked through the fragment because that
    // method needs an AppCompatActivity.
    if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) ||
        fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) ||
        fragment.shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
      Logger2.e("PermissionsHandler",
          "Displaying contacts permission rationale to provide additional context.");

      // fragment.getActivity() serves as the Context for the preference write, so the fragment
      // must be attached when this runs. getInstance returns this same single object.
      PermissionsHandler.getInstance().savePermissionAsked(fragment.getActivity(),
          PermissionType.Contacts, false);

      // The caller's code is used in both branches.
      fragment.requestPermissions(contactsPermissions,
          code);
    } else {

      fragment.requestPermissions(contactsPermissions,
          code);
    }
  }

  /**
   * Requests the audio permissions.
   */
  public void requestAudioPermission(final Fragment fragment) {
    // No logging and no flag reset here; both branches send the audio group with code 2.
    if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) ||
        fragment.shouldShowRequestPermissionRationale(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {

      fragment.requestPermissions(audioPermissions,
          2);
    } else {

      fragment.requestPermissions(audioPermissions,
          2);
    }
  }

  /**
   * Requests the audio permissions.
   */
  public void requestAudioPermission(final AppCompatActivity activity) {
    // Same as the fragment overload: code 2 whether or not a rationale is due.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) ||
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
      ActivityCompat.requestPermissions(activity, audioPermissions,
          2);
    } else {

      ActivityCompat.requestPermissions(activity, audioPermissions,
          2);
    }
  }

  /**
   * Requests the camera, microphone and storage permissions.
   */
  public void requestAllPermissions(final AppCompatActivity activity) {
    // StorageFuturePresence expands to the two storage permissions, so code 7 asks for CAMERA,
    // MODIFY_AUDIO_SETTINGS, RECORD_AUDIO, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE in a
    // single request.
    PermissionType[] permissions = {
        PermissionType.Camera,
        PermissionType.MicroPhone,
        PermissionType.StorageFuturePresence
    };

    PermissionsHandler.getInstance().requestPermissions(activity, permissions,
        7);
  }

  /**
   * Expands each PermissionType into its manifest permissions and sends them all in one system
   * request, so one result callback carries the whole set under the given code. Order follows the
   * input array, and a type listed twice adds its permissions twice.
   */
  public void requestPermissions(final AppCompatActivity activity, PermissionType[] permissions,
      int code) {
    ArrayList<String> requestedPermissions = new ArrayList<>();
    for (int i = 0; i < permissions.length; i++) {
      PermissionType permissionType = permissions[i];

      // MinimizedCallView matches no branch and adds nothing.
      if (permissionType == PermissionType.Contacts) {
        requestedPermissions.add(Manifest.permission.READ_CONTACTS);
        requestedPermissions.add(Manifest.permission.WRITE_CONTACTS);
        requestedPermissions.add(Manifest.permission.GET_ACCOUNTS);
      } else if (permissionType == PermissionType.StorageGallery
          || permissionType == PermissionType.StorageFuturePresence
          || permissionType == PermissionType.StorageGroups
          || permissionType == PermissionType.StorageVCard) {
        requestedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        requestedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      } else if (permissionType == PermissionType.Camera) {
        requestedPermissions.add(Manifest.permission.CAMERA);
      } else if (permissionType == PermissionType.Location) {
        requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
      } else if (permissionType == PermissionType.MicroPhone) {
        requestedPermissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        requestedPermissions.add(Manifest.permission.RECORD_AUDIO);
      } else if (permissionType == PermissionType.Phone) {
        requestedPermissions.add(Manifest.permission.CALL_PHONE);
        requestedPermissions.add(Manifest.permission.READ_PHONE_STATE);
      }
    }

    // result stays null when no type yields a permission, as with an empty array or one holding
    // only MinimizedCallView.
    String[] result = null;
    if (requestedPermissions.size() > 0) {
      result = new String[requestedPermissions.size()];
    }
    // Copies in list order, so the array keeps the expansion order.
    for (int i = 0; i < requestedPermissions.size(); i++) {
      result[i] = requestedPermissions.get(i);
    }
    ActivityCompat.requestPermissions(activity, result, code);
  }

  /**
   * Requests the phone permissions. When a rationale should be shown, it is logged and the asked
   * flag for the phone is reset.
   */
  public void requestPhonePermission(final AppCompatActivity activity) {
    // When a rationale is due, the Phone asked flag is cleared before the request. Both branches
    // use code 4.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE) ||
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
      Logger2.e("PermissionsHandler",
          "Displaying Phone permission rationale to provide additional context.");

      PermissionsHandler.getInstance().savePermissionAsked(activity, PermissionType.Phone, false);

      ActivityCompat.requestPermissions(activity, phonePermissions,
          4);
    } else {
      ActivityCompat.requestPermissions(activity, phonePermissions,
          4);
    }
  }

  /**
   * Requests the storage permissions. When a rationale should be shown, it is logged and the
   * asked flag for the given type is reset.
   */
  public void requestStoragePermission(final AppCompatActivity activity,
      PermissionType permissionType) {
    // Every storage type uses code 5. The type only chooses which asked flag is cleared; for
    // example, StorageVCard clears the "storage_vcard" key.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
        Manifest.permission.READ_EXTERNAL_STORAGE) ||
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Logger2.e("PermissionsHandler",
          "Displaying Phone permission rationale to provide additional context.");

      PermissionsHandler.getInstance().savePermissionAsked(activity, permissionType, false);
      ActivityCompat.requestPermissions(activity, storagePermissions,
          5);
    } else {
      ActivityCompat.requestPermissions(activity, storagePermissions,
          5);
    }
  }

  /**
   * Requests the storage permissions. When a rationale should be shown, it is logged and the
   * asked flag for the given type is reset.
   */
  public void requestStoragePermission(final Fragment fragment, PermissionType permissionType) {
    if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
        fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Logger2.e("PermissionsHandler",
          "Displaying Phone permission rationale to provide additional context.");

      // fragment.getActivity() is the Context for the preference write.
      PermissionsHandler.getInstance().savePermissionAsked(fragment.getActivity(), permissionType, false);
      fragment.requestPermissions(storagePermissions,
          5);
    } else {
      fragment.requestPermissions(storagePermissions,
          5);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void openOverlaySettings(Context context) {
    // Opens the system screen where the user lets this package draw over other apps. The package
    // URI goes straight to this app's entry, and the flags keep the screen out of history and
    // recents, as in openAppSettings.
    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    myIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(myIntent);
  }
}
