/*
 * Lists the apps that can receive a shared story image in a grid and sends the story to the one
 * the user taps. onCreate reads the story from the fragment arguments, builds the Facebook helper
 * and queries the installed send targets. It adds built-in Facebook and Twitter entries when those
 * apps are missing, and creates the Twitter helper only in that case. shareToApp then either
 * passes the story to a helper or builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent aimed at
 * the chosen package. The Facebook helper relies on this fragment forwarding onActivityResult and
 * its lifecycle calls.
 */
package com.garrotor.amreader.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotor.amreader.ReaderApplication;
import com.garrotor.amreader.model.CustomResolveInfo;
import com.garrotor.amreader.util.CategoryNames;
import com.garrotor.amreader.util.ScreenUtil;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.app3063.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareIntentDialog extends DialogFragment {

    private Story story;
    private GridView gridView;

    /**
     * Rows shown in the grid: installed image send targets plus custom entries, sorted by label;
     * the adapter and the click listener index into it by position.
     */
    private List<ResolveInfo> shareIntents;
    /**
     * Installed activities that accept ACTION_SEND_MULTIPLE with images; isMultiSendApp uses only
     * their package names.
     */
    private List<ResolveInfo> multiSendApps;
    private FacebookShareHelper facebookHelper;
    private TwitterShareHelper twitterHelper;

    /**
     * Image paths found in the story body by the most recent full-story share; cleared before each
     * scan.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Set by addCustomShareApps while the send targets are queried; hasTwitter must be known
     * before onCreate decides whether to create twitterHelper.
     */
    boolean hasGmail=false;
    boolean hasFacebook=false;
    boolean hasTwitter=false;
    boolean hasGooglePlus=false;
    ScreenUtil screenUtil=new ScreenUtil();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	facebookHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The story travels in the arguments bundle, so it is still there when the system recreates
     * the fragment; onCreate reads it back under the same key.
     */
    public static DialogFragment newInstance(Story story) {
        ShareIntentDialog dialog = new ShareIntentDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("STORY_DATA", story);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void setStyle(int style, int theme)
    {
        super.setStyle(style, theme);
    }

    @Override
    public void show(android.support.v4.app.FragmentManager manager, String tag)
    {
        super.show(manager, tag);
        
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // getArguments() is non-null only when the dialog was built with newInstance.
        story = getArguments().getParcelable("STORY_DATA");

        facebookHelper = new FacebookShareHelper(getActivity(),this);
        facebookHelper.init(savedInstanceState);
        // querySendApps must run before the Twitter check below, because it is what sets
        // hasTwitter.
        shareIntents = querySendApps();
        multiSendApps = queryMultiSendApps();

        // The custom Twitter entry is listed only when the app is absent, and that entry is the
        // only path that uses twitterHelper, so it is created only in that case.
        if(!hasTwitter){
            twitterHelper = new TwitterShareHelper(getActivity());
            twitterHelper.init();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_intent_layout, container, false);
        gridView= (GridView) view.findViewById(R.id.share_intent_gridview);
        // One column on phones, two otherwise.
        gridView.setNumColumns(AppUtils.isPhone(getActivity()) ? 1 : 2);
        if(shareIntents!=null) {
            gridView.setAdapter(new ShareIntentAdapter());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.d("ShareIntentDialog", shareIntents.get(position).loadLabel(getActivity().getPackageManager()).toString());

                    shareToApp(shareIntents.get(position), story);

                }
            });
        }

        return view;
    }

    
    /**
     * Matches on package name, ignoring case, so any activity of a multi-send package counts;
     * returns false when the list is empty.
     */
    public boolean isMultiSendApp(ResolveInfo resolveInfo){
        for(ResolveInfo r:multiSendApps){
            if(r.activityInfo.packageName.toLowerCase().equals(resolveInfo.activityInfo.packageName.toLowerCase()))
                return true;
        }
        return false;
    }


    /**
     * Shares the story with the app that the given entry stands for.
     */
    public void shareToApp(ResolveInfo resolveInfo, Story story){
        try {
            // Cover image path: the story's issue subdirectory plus the file name that
            // ResourceStorage derives from the image URL. Its existence is not checked before it
            // is attached.
            File imageFile = new File(ResourceStorage.getIssueSubDir(getActivity(), story.getIssueId(), story.getId()) + "/" + ResourceStorage.getFileName(story.getImageUrl()));

            String shareText = String.format(getResources().getString(R.string.shareFacebookTwitter), story.getTitle(), CategoryNames.names.get(story.getIssueId()), AppConfig.appName, AppConfig.storeUrl + ReaderApplication.getInstance().getApplicationContext().getPackageName());

            // A null entry leads to no action.
            if (resolveInfo != null) {
                String name = "";
                // Custom entries carry their package in resolvePackageName rather than in
                // activityInfo.
                if (resolveInfo instanceof CustomResolveInfo) {
                    name = ((CustomResolveInfo) resolveInfo).resolvePackageName;
                } else {
                    name = resolveInfo.activityInfo.packageName;
                }

                // Custom entries never start an intent here; the Facebook and Twitter ones go to
                // their helpers, and the dialog stays open.
                if (resolveInfo instanceof CustomResolveInfo) {
                    if (name.toLowerCase().contains("com.google.android.gm")) {

                    } else if (name.toLowerCase().contains("com.facebook.katana")) {
                        if (facebookHelper != null) {
                            facebookHelper.shareStatusUpdate(story);
                        }
                    } else if (name.toLowerCase().contains("com.twitter.android")) {
                        if (twitterHelper != null) {
                            twitterHelper.shareStory(story);
                        }
                    } else if (name.toLowerCase().contains("com.google.android.apps.plus")) {

                    }
                } else {
                    Intent intent = new Intent();

                    // The installed Facebook app is also served through the helper rather than by
                    // an intent; the early return skips startActivity and dismiss.
                    if (name.toLowerCase().contains("com.facebook.katana")) {
                        if(facebookHelper!=null) {
                            facebookHelper.shareStatusUpdate(story);
                        }
                        return;
                    } else if (name.toLowerCase().contains("com.twitter.android")) {
                        // Twitter gets its own tweet text and only the cover image.
                        shareText = TwitterShareHelper.tweetText(getActivity(), story);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    } else if (isMultiSendApp(resolveInfo)) {

                        // Full-story sharing turns on only when the setting, once trimmed, is
                        // exactly "true".
                        if (AppConfig.shareFullStory.trim().equals("true")) {
                            // Each src value is prefixed with apiUrl with every "/api" removed, so
                            // the paths scanned below and the links in the text carry that base.
                            String body = story.getBody().replace("src=\"", "src=\"" + AppConfig.apiUrl.replace("/api", ""));
                            int i = 0;
                            int p = 0;
                            int j = 0;
                            imagePaths.clear();
                            // Collect the image paths referenced by src attributes in the body;
                            // each path ends at the nearest image extension after its src.
                            while (p != -1 && j != -1) {
                                p = body.indexOf("src", i);
                                j = body.indexOf("jpg", p + 5);
                                int y = j + 3;
                                int k = body.indexOf("jpeg", p + 5);

                                // Of the four extensions, the one found nearest after the src
                                // wins; y marks the end of that extension, four characters past j
                                // for jpeg and three for the others.
                                if (k != -1 && (j == -1 || k < j)) {
                                    j = k;
                                    y = j + 4;
                                }
                                k = body.indexOf("png", p + 5);
                                if (k != -1 && (j == -1 || k < j)) {
                                    j = k;
                                    y = j + 3;
                                }
                                k = body.indexOf("gif", p + 5);
                                if (k != -1 && (j == -1 || k < j)) {
                                    j = k;
                                    y = j + 3;
                                }
                                // Example: for a body fragment src="x/a.png" with p at 0, the path
                                // starts at p + 5, just past the quote; png is found at 9, so y is
                                // 12 and the path is x/a.png.
                                if (j != -1 && p != -1) {
                                    String imagePath = body.substring(p + 5, y);
                                    imagePaths.add(imagePath);
                                }
                                // The next src search starts at the extension just found; the loop
                                // stops once no src or no extension remains.
                                i = j;
                            }

                            // The shared text becomes the body's HTML rendered as plain text
                            // instead of the format string.
                            shareText = Html.fromHtml(body).toString();

                            ArrayList<Uri> imageUris = new ArrayList<>();
                            // The cover always comes first; a body image is attached only when its
                            // local copy exists in the story's directory.
                            imageUris.add(Uri.fromFile(imageFile));
                            for (String imagePath : imagePaths) {
                                File imgFile = new File(ResourceStorage.getIssueSubDir(getActivity(), story.getIssueId(), story.getId()) + "/" + ResourceStorage.getFileName(imagePath));
                                if (imgFile.exists()) {
                                    imageUris.add(Uri.fromFile(imgFile));
                                }
                            }

                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);

                            if (imageUris != null && imageUris.size() > 0) {
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            }

                            // the apps listed for several files take images
                            intent.setType("image/*");
                        } else {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                        }

                    } else {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    }
                    // Every intent path carries the title as subject and the chosen text.
                    intent.putExtra(Intent.EXTRA_SUBJECT, story.getTitle());
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // Limiting the intent to the chosen package sends it straight to that app with
                    // no chooser; if that package has no matching activity, startActivity throws
                    // ActivityNotFoundException, caught below.
                    intent.setPackage(name);

                    startActivity(intent);
                    dismiss();
                }
            }
        }catch(ActivityNotFoundException ex){
            // The toast names the app by its label, or by an empty label when no entry was given.
            String labelName="";
            if(resolveInfo!=null){
                labelName=resolveInfo.loadLabel(getActivity().getPackageManager()).toString();
            }
            Toast.makeText(getActivity(), labelName+" application is not installed on your device, please reinstall or update it", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Holds a row's icon and label views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder{
        ImageView icon;
        TextView label;
    }
    
    class ShareIntentAdapter extends BaseAdapter{
        PackageManager packageManager;
        public ShareIntentAdapter() {
            packageManager = getActivity().getPackageManager();
        }
        @Override
        public int getCount() {
            return shareIntents.size();
        }

        @Override
        public Object getItem(int position) {
            return shareIntents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // convertView is null only for a new row; otherwise its holder is reused and only the
            // content is bound again.
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_share_intent_layout, parent,false);
                holder=new ViewHolder();
                holder.icon= (ImageView) convertView.findViewById(R.id.item_share_img);
                holder.label= (TextView) convertView.findViewById(R.id.item_share_tv);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            ResolveInfo resolveInfo=shareIntents.get(position);
            holder.icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
            holder.label.setText(resolveInfo.loadLabel(packageManager));
            return convertView;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the helper's app-activation logging in step with this fragment.
        facebookHelper.onResume();
        // On phones the dialog is sized to 80% of screenUtil.screenHeight (for example, 1920 gives
        // 1536 pixels). getDialog is checked because the window exists only after the dialog is
        // created.
        if (AppUtils.isPhone(getActivity()) && getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenUtil.screenHeight * 0.8));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    public void onPause() {
        super.onPause();
    	facebookHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the helper's profile tracker.
        facebookHelper.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Query applications which can receive several images at once.
     */
    private List<ResolveInfo> queryMultiSendApps(){
        // isMultiSendApp uses only the package names of these results.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");

        PackageManager packageManager = getActivity().getPackageManager();
        return packageManager.queryIntentActivities(intent,0);
    }
    /**
     * Query applications which can receive an image, sorted by label.
     */
    private List<ResolveInfo> querySendApps(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,0);
        // Custom entries are added before sorting, so they take their place by label among the
        // installed apps.
        addCustomShareApps(list);
        Collections.sort(list, new Comparator<ResolveInfo>(){

            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                return compareLabels(lhs, rhs);
            }
            public int compareLabels(ResolveInfo lhs,ResolveInfo rhs){
                // Both labels are loaded on every comparison and compared ignoring case.
                return lhs.loadLabel(getActivity().getPackageManager()).toString().compareToIgnoreCase(rhs.loadLabel(getActivity().getPackageManager()).toString());
            }

        });
        return list;
    }
    
    /**
     * Sets the has-flags by checking each installed target against the four custom package names
     * in order, so each target sets at most one flag; a package name that merely contains one of
     * them also counts. Only the Facebook and Twitter entries are then appended, each only when no
     * matching app was found.
     */
    private void addCustomShareApps(List<ResolveInfo> list) {
        CustomResolveInfo gmailResolve=new CustomResolveInfo();
        gmailResolve.labelRes=R.string.gmail_intent_label;
        gmailResolve.icon= R.drawable.ic_gmail;
        gmailResolve.resolvePackageName="com.google.android.gm";
        gmailResolve.init(getActivity());
        
        CustomResolveInfo shareOnFB=new CustomResolveInfo();
        shareOnFB.labelRes=R.string.facebook_intent_label;
        shareOnFB.icon=R.drawable.ic_facebook;
        shareOnFB.resolvePackageName="com.facebook.katana";
        shareOnFB.init(getActivity());
        CustomResolveInfo shareOnTwitter=new CustomResolveInfo();
        shareOnTwitter.labelRes=R.string.twitter_intent_label;
        shareOnTwitter.icon=R.drawable.ic_twitter;
        shareOnTwitter.resolvePackageName="com.twitter.android";
        shareOnTwitter.init(getActivity());
        CustomResolveInfo shareOnGooglePlus=new CustomResolveInfo();
        shareOnGooglePlus.labelRes=R.string.googleplus_intent_label;
        shareOnGooglePlus.icon=R.drawable.ic_googleplus;
        shareOnGooglePlus.resolvePackageName="com.google.android.apps.plus";
        shareOnGooglePlus.init(getActivity());
        for (ResolveInfo resolveInfo : list) {
            if(resolveInfo.activityInfo.packageName.toLowerCase().contains(gmailResolve.resolvePackageName.toLowerCase())){
                hasGmail=true;
            }else if(resolveInfo.activityInfo.packageName.toLowerCase().contains(shareOnFB.resolvePackageName.toLowerCase())){
                hasFacebook=true;
            }else if(resolveInfo.activityInfo.packageName.toLowerCase().contains(shareOnTwitter.resolvePackageName.toLowerCase())){
                hasTwitter=true;
            }else if(resolveInfo.activityInfo.packageName.toLowerCase().contains(shareOnGooglePlus.resolvePackageName.toLowerCase())){
                hasGooglePlus=true;
            }
        }
        if(!hasFacebook){
            list.add(shareOnFB);
        }
        if(!hasTwitter){
            list.add(shareOnTwitter);
        }
    }

}
