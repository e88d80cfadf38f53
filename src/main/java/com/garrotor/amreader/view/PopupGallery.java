/*
 * Shows a story's images in a full-screen translucent dialog, with a swipeable zoomable pager and
 * text for the page count, caption and creator. The constructor builds the dialog and three empty
 * lists. It then fills a public list and a restricted list, either from all of the story's images
 * or from the image id at the end of a media URL. show picks one list by access level, builds a
 * new adapter over it and fills the text for page 0; swipes and page messages then refresh that
 * text. dismiss empties all three lists and is reached from the close, back and close-text
 * controls and from the dialog's own dismiss listener.
 */
package com.garrotor.amreader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotor.amreader.adapters.GalleryAdapter;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryImage;
import com.garrotor.app3063.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class PopupGallery implements Handler.Callback, View.OnClickListener,  ZoomableGallery.SwipeListener {

    ImageView closeButton, infoButton, backButton;
    TextView countText, captionText, closeText, creatorText;
    /**
     * Set true by show and false by dismiss.
     */
    boolean isShowing = false;
    /**
     * Set false only when the story has no header, body or gallery images at all; images dropped
     * by the size filter leave it true.
     */
    public boolean  hasImages=true;

    Story story;
    String cacheDir;
    Context context;

    /**
     * currentImages starts as its own empty list, but after show it refers to either
     * restrictedImages or publicImages, so clearing it clears that shared list.
     */
    ArrayList<StoryImage> publicImages, restrictedImages, currentImages;
    Dialog dialog;
    GalleryAdapter adapter;

    ZoomableGallery gallery;
    ViewGroup photoGalleryLayout;

    public PopupGallery(Context cxt, Story story, String contentDir, String mediaurl) {
        context = cxt;
        this.story = story;
        cacheDir = buildCacheDir(story, contentDir);
        buildDialog();
        // buildDialog must run first because it creates the lists that loadImages clears and
        // fills.
        loadImages(mediaurl);
    }

    private void buildDialog() {
        publicImages = new ArrayList<StoryImage>();
        restrictedImages = new ArrayList<StoryImage>();
        currentImages = new ArrayList<StoryImage>();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_gallery_new, null);

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Sends dismissals started by the dialog itself through the same list clearing.
                dismiss();
            }
        });
        infoButton = (ImageView) view.findViewById(R.id.btn_popup_info);
        backButton = (ImageView) view.findViewById(R.id.btn_popup_back);
        countText = (TextView) view.findViewById(R.id.tv_popup_count);
        captionText = (TextView) view.findViewById(R.id.tv_popup_caption);

        creatorText= (TextView)view.findViewById(R.id.tv_media_creator);
        gallery = (ZoomableGallery) view.findViewById(R.id.gallery_pager);
        gallery.setSwipeListener(this);
        // This adapter wraps the initial empty list; show replaces it through selectImageList.
        adapter = new GalleryAdapter(context, currentImages, cacheDir);
        gallery.setAdapter(adapter);
        closeButton = (ImageView) view.findViewById(R.id.bt_close);
        photoGalleryLayout = (ViewGroup) view.findViewById(R.id.ln_photo_gallery);

        if (AppUtils.shouldHidePhotoGallery(context)) {
            photoGalleryLayout.setVisibility(View.GONE);
        }
        infoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeText = (TextView)view.findViewById(R.id.txt_close);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        captionText.setMovementMethod(new ScrollingMovementMethod());
    }

    private String buildCacheDir(Story story, String contentDir) {
        String path = "";
        // The path has the form resource dir + "/Issue/" + contentDir + "/" + story id + "/"; if
        // either input is null the result stays the empty string.
        if (story != null && contentDir != null) {
            path = ResourceStorage.getResourceDir(context)
                    + "/Issue/" + contentDir + "/"
                    + story.getId() + "/";
        } else {
            Log.e("PopupGallery", "Fail to set cache directory, story=" + story + ", issue=" + contentDir);
        }

        return path;
    }

    public void show() {
        if (dialog != null) {
            // The list is chosen before showPage(0) so that the count and caption come from the
            // list the pager actually shows.
            selectImageList();
            showPage(0);
            dialog.show();
            isShowing = true;
        }
    }

    public void dismiss() {
        if (dialog != null) {
            currentImages.clear();
            publicImages.clear();
            restrictedImages.clear();
            dialog.dismiss();
            isShowing = false;
        }
    }

    private void showPage(int position) {
        // position must be an index into currentImages; with an empty list the texts are left
        // unchanged.
        if (currentImages != null && currentImages.size() > 0 && currentImages.get(position) != null) {
            // Paragraph tags are stripped before HTML rendering so the caption carries no
            // paragraph breaks.
            String caption = currentImages.get(position).getCaption().replace("<p>", "").replace("</p>", "");
            try {
                // The format gets a 1-based position and the total, so index 2 of 5 images gives 3
                // and 5; any failure here is swallowed and leaves the old count text.
                countText.setText(String.format(Locale.US,
                        context.getString(R.string.photo_gallery_left),
                        position + 1,
                        currentImages.size()));
            } catch (Exception e) {
            }
            captionText.setText(Html.fromHtml(caption));
            creatorText.setText(currentImages.get(position).getCreator());
        }
    }

    private void selectImageList() {
        // Users with restricted access get the restricted list and everyone else the public one; a
        // new adapter is built so the pager uses the chosen list.
        currentImages = (AppUtils.hasRestrictedAccess(context)) ? restrictedImages : publicImages;
        rebuildAdapter();
    }

    private void rebuildAdapter() {
        if (adapter != null) {
            adapter = null;
        }
        adapter = new GalleryAdapter(context, currentImages, cacheDir);
        gallery.setAdapter(adapter);
    }

    public void loadImages(String mediaUrl) {
        publicImages.clear();
        restrictedImages.clear();
        currentImages.clear();
        if (story == null || mediaUrl == null || mediaUrl.isEmpty()) {
            Log.e("PopupGallery", "Fail to show PopupGallery, story=" + story);

        } else {
            // A URL that splits into 4 or 6 slash-separated parts loads every story image, so
            // "a/b/c/d" loads all of them while "a/b/c/d/e" (5 parts) is URL-decoded and its last
            // segment is read as image ids. If decoding fails, the raw URL is used.
            if (mediaUrl.split("/").length != 6 && mediaUrl.split("/").length != 4) {
                try {
                    mediaUrl = URLDecoder.decode(mediaUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("PopupGalleryNew", "UnsupportedEncodingException  when decode url");
                }
                Log.d("PopupGalleryNew", "decode url: " + mediaUrl);
                loadImagesFromUrl(story, mediaUrl);
            } else {
                loadImagesFromStory(story);
            }
            Log.d("PopupGalleryNew", "list of images: " + publicImages);
        }
    }

    private void loadImagesFromStory(Story story) {
        Log.d("PopupGalleryNew", "setImageListsByStory with story=" + story.getId());
        ArrayList<StoryImage> images = new ArrayList<StoryImage>();
        // Images are combined in header, body, gallery order and then reversed, so the last
        // gallery image comes first.
        images.addAll(story.getHeaderImages());
        images.addAll(story.getBodyImages());
        images.addAll(story.getGalleryImages());
        Collections.reverse(images);


        if (images.size() > 0) {
            for(int i = 0 ; i < images.size(); i++ ) {

                int realW = Integer.parseInt(images.get(i).getWidth());
                int realH = Integer.parseInt(images.get(i).getHeight());
                // Keeps images taller than 250 and wider than 150, after parsing the width and
                // height strings as ints; width 200 and height 300 passes, while width 150 fails.
                if (realH > 250 && realW > 150) {
                    if (images.get(i).isPublic()) {
                        publicImages.add(images.get(i));
                    } else {
                        restrictedImages.add(images.get(i));
                    }
                }


            }
        } else if (images.size() == 0){
            hasImages = false;
        }

        // load the items in the lists unique by image id
        Map<String, StoryImage> publicById = new LinkedHashMap<String, StoryImage>();
        Map<String, StoryImage> restrictedById = new LinkedHashMap<String, StoryImage>();
        for (StoryImage image : publicImages) {
            publicById.put(image.getId(), image);
        }
        for (StoryImage image : restrictedImages) {
            restrictedById.put(image.getId(), image);
        }
        publicImages.clear();
        restrictedImages.clear();
        for (String key : restrictedById.keySet()) {
            restrictedImages.add(restrictedById.get(key));
        }
        for (String key : publicById.keySet()) {
            publicImages.add(publicById.get(key));
        }
    }

    private void loadImagesFromUrl(Story story, String url) {
        Log.d("PopupGalleryNew", "setImageListsByUrl with url=" + url);
        String strImageIds = url.substring(url.lastIndexOf("/") + 1);
        String[] strImageIdList = strImageIds.split("#");
        Log.d("PopupGalleryNew", "strImageIdList length =" + strImageIdList.length);
        // More than one '#'-separated id, such as "12#34", falls back to loading all story images;
        // a single id loads only the images that match it.
        if (strImageIdList.length > 1) {
            loadImagesFromStory(story);
        } else {
            // Here the images are gathered in body, gallery, header order with null checks, and no
            // reversal or size filter is applied.
            ArrayList<StoryImage> storyImages = new ArrayList<StoryImage>();
            if (story.getBodyImages() != null && story.getBodyImages().size() > 0) {
                storyImages.addAll(story.getBodyImages());
            }
            if (story.getGalleryImages() != null && story.getGalleryImages().size() > 0) {
                storyImages.addAll(story.getGalleryImages());
            }
            if (story.getHeaderImages() != null && story.getHeaderImages().size() > 0) {
                storyImages.addAll(story.getHeaderImages());
            }
            if (storyImages.size() > 0) {
                addImagesById(storyImages, strImageIdList[0]);
            }
        }
    }

    /**
     * Records at most the first two positions whose id matches and puts each image in the public
     * or restricted list by its flag, so an id found in both the body and header images is added
     * twice.
     */
    private void addImagesById(ArrayList<StoryImage> images, String imgId) {
        int[] imageIndex = new int[2];
        int indexSize = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getId().equals(imgId)) {
                imageIndex[indexSize] = i;
                indexSize++;
            }
            if (indexSize >= 2) {
                break;
            }
        }

        if (indexSize > 0) {
            for (int i = 0; i < indexSize; i++) {
                if (images.get(imageIndex[i]).isPublic()) {
                    publicImages.add(images.get(imageIndex[i]));
                } else {
                    restrictedImages.add(images.get(imageIndex[i]));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the gallery; info toggles the caption, and isShown is also false when an
        // ancestor view is hidden.
        if (v.getId() == backButton.getId()) {
            dismiss();
        } else if (v.getId() == infoButton.getId()) {
            if (captionText.isShown()) {
                captionText.setVisibility(View.GONE);
            } else {
                captionText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The new page index arrives as an Integer in obj; returning false leaves the message
            // unmarked as handled.
            case 20: // current page changed
                showPage((Integer) msg.obj);
                break;
        }
        return false;
    }

    @Override
    public void onPageSelected(int index) {
        // The pager calls this on each swipe to refresh the count, caption and creator.
        showPage(index);
    }
}
