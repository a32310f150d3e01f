/*
 * Builds the account screen: a signed-in user sees their email, phone and saved image and gets a
 * camera button, while anyone else sees only a login button. The camera button asks for storage
 * permissions and, once they are granted, opens ImageSelectorActivity with request code 200.
 * onActivityResult turns the returned path into a square crop job that is started from the host
 * activity. The login button swaps the home content frame to AuthTabsFragment. The static instance
 * field is shared by both factory methods, and session only exists once onCreateView has run.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.util.ImageSelectorActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class AccountFragment extends BaseFragment implements View.OnClickListener, PermissionListener {
    public ImageView userImage;
    private final int width = 200, height = 400;
    private TextView loggedMsgLabel;
    private Button loginButton;
    private FloatingActionButton cameraButton;
    /**
     * Shared by newInstance and getInstance; getInstance hands back whatever fragment was stored
     * last, or creates one with no arguments if nothing is stored.
     */
    private static AccountFragment instance = null;
    private RechargePreferences session = null;

    /**
     * Scales the whole source bitmap into a fixed 256x256 square and keeps only a circle of radius
     * 128 around the centre, so the result is always 256x256 whatever the input size or aspect
     * ratio.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        int size = 128 * 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Path path = new Path();
        // The centre is (size - 1) / 2 = 127.5 on both axes, so the circle of radius 128 touches
        // the square's edges.
        path.addCircle((size - 1) / 2f, (size - 1) / 2f, size / 2f, Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(
                bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, size, size),
                null);

        return output;
    }

    /**
     * Builds a fragment whose arguments hold "screen_type" and the caller's bundle under "data".
     */
    public static AccountFragment newInstance(Bundle dataBundle, int... screenType) {
        // Because instance is cleared just before the null test, the test always passes, and each
        // call replaces the shared instance with a new fragment.
        instance = null;
        synchronized (AccountFragment.class) {
            if (instance == null) {
                instance = new AccountFragment();
                Bundle bundle = new Bundle();
                // Only the first vararg is used; a call with no screenType values throws
                // ArrayIndexOutOfBoundsException here.
                bundle.putInt("screen_type", screenType[0]);
                bundle.putBundle("data", dataBundle);
                instance.setArguments(bundle);
                return instance;
            }
        }
        return instance;
    }

    /**
     * Lazy creation with a double check under the class lock; a fragment made here has no
     * arguments bundle.
     */
    public static AccountFragment getInstance() {
        if (instance == null) {
            synchronized (AccountFragment.class) {
                if (instance == null) {
                    instance = new AccountFragment();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing when the user is signed out. session is set in onCreateView, so this must not
     * run before the view exists.
     */
    private void pickImage() {
        if (session.isLoggedIn()) {
            Intent intent = new Intent(getContext(), ImageSelectorActivity.class);
            // Request code 200 is the value onActivityResult checks before reading "picturePath".
            startActivityForResult(intent, 200);
        }
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        // Passing the fragment itself as the permission listener means a grant that arrives later
        // also ends in pickImage.
        if (granted) {
            pickImage();
        } else {
            try {
                DialogHelper.showDialog(getActivity(), "Permission", getString(R.string.permissions_request_granted), false,
                        new DialogInterface.OnClickListener() {
                            @SuppressWarnings("deprecation")
                            public final void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" URI points the app details screen at this app's
                                // own entry, where the user can grant the refused permissions by
                                // hand.
                                intent.setData(Uri.parse("package:" + getActivity()
                                        .getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
            } catch (Exception e) {
                // If the dialog cannot be shown, for example because the fragment is no longer
                // attached, the error is only printed and the denial passes silently.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the image picker started in pickImage; a cancelled pick or any other
        // request code is ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            String picturePath = data.getStringExtra("picturePath");
            if (picturePath != null) {
                File source = new File(picturePath);
                // The crop writes next to the source file: "/x/img.jpg" is cropped into
                // "/x/img.jpg.crop".
                File output = new File(picturePath + ".crop");
                Uri sourceUri = Uri.fromFile(source);
                Uri outputUri = Uri.fromFile(output);
                // The crop is 1:1, capped at 256x356. Started from the activity, so the crop
                // result goes to the activity, not to this fragment.
                Crop.of(sourceUri, outputUri).asSquare().withMaxSize(256, 356).start(getActivity());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clears the saved bundle before showing the login tabs. Only the login button uses this
        // listener.
        UpdateActivity.savedBundle = null;
        // The tag "lsfg" lets other code find the auth fragment with findFragmentByTag.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.home_content_frame, AuthTabsFragment.getInstance(), "lsfg")
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_account_screen, container, false);

        loginButton = (Button) rootView.findViewById(R.id.ls_button);
        userImage = (ImageView) rootView.findViewById(R.id.user_image);
        loggedMsgLabel = (TextView) rootView.findViewById(R.id.logged_msg_label);
        cameraButton = (FloatingActionButton) rootView.findViewById(R.id.fab_camera);

        // A new preferences wrapper is made on each view creation, so the screen reflects the
        // sign-in state at the moment the view is built.
        session = new RechargePreferences(getContext());
        if (session.isLoggedIn()) {
            cameraButton.setVisibility(View.VISIBLE);
            loggedMsgLabel.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            String msg = getResources().getString(R.string.email_text) +
                    ": " + session.getEmail() +
                    "\n\n" + getResources().getString(R.string.phone_text) +
                    ": " + session.getMobile();
            loggedMsgLabel.setText(msg);
            if (session.getImage() != null) {
                // The stored image is shown only when session returns a non-null bitmap; otherwise
                // the layout's default image stays.
                userImage.setImageBitmap(session.getImage());
            }
        } else {
            cameraButton.setVisibility(View.INVISIBLE);
            loggedMsgLabel.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }

        loginButton.setOnClickListener(this);
        userImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When requestPermissions returns true the picker opens at once; otherwise
                // pickImage runs only if onPermissionResult later reports a grant.
                if (PermissionUtil.requestPermissions(AccountFragment.this, getActivity().findViewById(R.id
                                .top_view_main),
                        R.string.permission_rationale_media, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, false)) {
                    pickImage();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtil is handed the grant codes first, so the listener callback can fire before
        // the framework's own handling runs.
        PermissionUtil.onRequestPermissionsResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
