/*
 * Lets a host fragment share a story to Facebook through the Facebook SDK. The host must call init
 * first. init builds the shared CallbackManager, registers the login and share callbacks and a
 * ProfileTracker, and records whether the share dialog can show links or photos. The host must
 * also forward onActivityResult, onResume, onPause and onDestroy. shareStatusUpdate records the
 * story and the intended action, then either posts at once or asks for publish permission. The
 * login callback or a later profile change then resumes the action through continuePendingAction,
 * with pendingAction and pendingStory as the state they share.
 */
package com.garrotor.amreader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.garrotor.amreader.ReaderApplication;
import com.garrotor.amreader.util.CategoryNames;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.app3063.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class FacebookShareHelper
{
    private static final Location DEFAULT_LOCATION = new Location("")
    {
        {
            setLatitude(47.6097);
            setLongitude(-122.3331);
        }
    };

    private Context context;
    private Fragment fragment;
    private enum PendingAction
    {
        NONE, POST_PHOTO, POST_STATUS_UPDATE
    }
    private static final String PERMISSION = "publish_actions";

    /**
     * Action to resume after login or a profile change; performPendingAction sets it,
     * continuePendingAction and a cancelled or refused permission request clear it, and
     * postStatusUpdate sets it again when it still has no way to post.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Story for the pending action; continuePendingAction falls back to it when a callback calls
     * it with null.
     */
    private Story pendingStory;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Used both by the ShareDialog registered in init and by ShareApi.share in postStatusUpdate,
     * so both paths report the same way: a cancel only logs, an error shows an alert with the SDK
     * message, and success shows a toast.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>()
    {
        @Override
        public void onCancel()
        {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error)
        {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
            String title = context.getString(R.string.error);
            String alertMessage = error.getMessage();
            showAlert(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result)
        {
            Log.d("HelloFacebook", "Success!");
            Toast.makeText(context, "Post to wall successfully", Toast.LENGTH_SHORT).show();
        }

        private void showAlert(String title, String alertMessage)
        {
            new AlertDialog.Builder(context).setTitle(title).setMessage(alertMessage).setPositiveButton(R.string.ok, null).show();
        }
    };

    /**
     * Key for the pending action in saved state; init() reads it back with PendingAction.valueOf
     * when the key is present.
     */
    private final String pendingActionKey = "com.facebook.samples.hellofacebook:PendingAction";
    private ProfileTracker profileTracker;

    /**
     * Whether the share dialog can show link content; computed at the end of init, so it is false
     * until init runs. It is passed as allowNoToken, so a link can go through the dialog without a
     * logged-in user.
     */
    private boolean canShareLink;
    private boolean canSharePhoto;

    public FacebookShareHelper(Context context, Fragment fragment)
    {
        this.context = context;
        this.fragment = fragment;
    }
    /**
     * Must run before the other methods: onActivityResult, onDestroy and the share paths use the
     * objects created here, which are null until then.
     */
    public void init(Bundle savedInstanceState)
    {
        // One CallbackManager serves both login and share results; onActivityResult hands it the
        // results of the activities those flows start.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // The only login started here is the publish-permission request from
                // performPendingAction, so on success the recorded action runs with pendingStory.
                continuePendingAction(null);
                updateUi();

            }

            @Override
            public void onCancel()
            {
                // An alert appears only when a share was waiting, and the action is then dropped
                // so that a later profile change won't post it.
                if (pendingAction != PendingAction.NONE)
                {
                    showAlert();
                    pendingAction = PendingAction.NONE;
                }
                updateUi();
            }

            @Override
            public void onError(FacebookException exception)
            {
                // Other error types leave pendingAction set, so a later profile change can still
                // resume it.
                if (pendingAction != PendingAction.NONE && exception instanceof FacebookAuthorizationException)
                {
                    showAlert();
                    pendingAction = PendingAction.NONE;
                }
                updateUi();
            }

            private void showAlert()
            {
                new AlertDialog.Builder(context).setTitle(R.string.cancelled).setMessage(R.string.permission_not_granted).setPositiveButton(R.string.ok, null).show();
            }
        });

        // The dialog is bound to the fragment, so its result comes back through the fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(fragment);
        shareDialog.registerCallback(callbackManager, shareCallback);

        if (savedInstanceState != null && savedInstanceState.containsKey(pendingActionKey))
        {
            String name = savedInstanceState.getString(pendingActionKey);
            pendingAction = PendingAction.valueOf(name);
        }

        // Created in init and stopped in onDestroy.
        profileTracker = new ProfileTracker()
        {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
            {
                updateUi();
                // It's possible that we were waiting for Profile to be populated in order to
                // post a status update.
                continuePendingAction(null);
            }
        };
        canShareLink = ShareDialog.canShow(ShareLinkContent.class);
        canSharePhoto = ShareDialog.canShow(SharePhotoContent.class);

    }



    /**
     * The host calls this from its own onResume; together with onPause it brackets the
     * app-activation events the SDK logs.
     */
    protected void onResume()
    {
        AppEventsLogger.activateApp(context);
        updateUi();
    }

    /**
     * The host fragment must forward every result here, or the login and share callbacks never
     * fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public  void onPause()
    {
        AppEventsLogger.deactivateApp(context);
    }

    public  void onDestroy()
    {
        profileTracker.stopTracking();
    }

    private void updateUi()
    {
    }

    private void continuePendingAction(Story story)
    {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;
        if (story == null)
        {
            // Callbacks resume without a story; use the one that was waiting.
            story = pendingStory;
        }

        // Example: after a permission login, POST_STATUS_UPDATE is saved and pendingAction is
        // cleared. postStatusUpdate then either shares or sets it back when no route is open, so
        // the next profile change retries.
        switch (previouslyPendingAction)
        {
        case NONE:
            break;
        case POST_PHOTO:
            postPhoto();
            break;
        case POST_STATUS_UPDATE:
            postStatusUpdate(story);
            break;
        }
    }
    public void shareStatusUpdate(Story story)
    {
        // Passing canShareLink lets the update go ahead without an access token, since the share
        // dialog doesn't need one.
        performPendingAction(PendingAction.POST_STATUS_UPDATE, canShareLink, story);
    }

    private void postStatusUpdate(Story story)
    {
        Profile profile = Profile.getCurrentProfile();

        // Fills the shareFacebookTwitter format with the title, the category name looked up by
        // issue id, the app name and the store URL plus this package name; ShareIntentDialog
        // builds the same text.
        String message = String.format(context.getResources().getString(R.string.shareFacebookTwitter), story.getTitle(), CategoryNames.names.get(story.getIssueId()), AppConfig.appName, AppConfig.storeUrl + ReaderApplication.getInstance().getApplicationContext().getPackageName());

        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(story.getTitle()).setContentDescription(message).setContentUrl(Uri.parse("https://play.google.com")).setImageUrl(Uri.parse(story.getImageUrl())).build();
        // Order of preference: the share dialog if it can show links, then a direct API post when
        // a profile is loaded and publish permission is granted; otherwise the action stays
        // pending.
        if (canShareLink)
        {
            shareDialog.show(linkContent);
        } else if (profile != null && hasPublishPermission())
        {

            ShareApi.share(linkContent, shareCallback);
        } else
        {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    /**
     * Shares the launcher icon as a single photo with a fixed caption in native dialog mode; it
     * runs only when POST_PHOTO was pending.
     */
    private void postPhoto()
    {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        SharePhoto sharePhoto = new SharePhoto.Builder().setCaption(
                "The 'Hello Facebook' sample  showcases simple Facebook integration" + "==>http://developers.facebook.com/docs/android").setBitmap(image).build();
        ArrayList<SharePhoto> photos = new ArrayList<>();
        photos.add(sharePhoto);

        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        shareDialog.show(sharePhotoContent, ShareDialog.Mode.NATIVE);
    }

    /**
     * True only when a token exists and its granted permissions include publish_actions.
     */
    private boolean hasPublishPermission()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }

    /**
     * Records the story first. With a token, it either runs the action now or requests publish
     * permission and lets the login callback run it. Without a token, it runs the action only when
     * allowNoToken is true and otherwise does nothing.
     */
    private void performPendingAction(PendingAction action, boolean allowNoToken, Story story)
    {
        pendingStory = story;
        if (AccessToken.getCurrentAccessToken() != null)
        {
            pendingAction = action;
            if (hasPublishPermission())
            {
                // We can do the action right away.
                continuePendingAction(story);

            } else
            {
                // We need to get new permissions, then complete the action when we get called back.
                LoginManager.getInstance().logInWithPublishPermissions(fragment, Arrays.asList(PERMISSION));
            }

            // The token case ends here; falling through would run the action a second time in the
            // no-token branch.
            return;
        }

        if (allowNoToken)
        {
            pendingAction = action;
            continuePendingAction(story);
        }

    }
}
