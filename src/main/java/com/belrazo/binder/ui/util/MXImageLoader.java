/*
 * Static helpers that put remote URLs, URIs, local files and drawable resources into image views
 * through Glide, with error and placeholder images and one shared cross-fade transition on every
 * Glide request. Most URL overloads fill in defaults and pass down to the ten-argument load, while
 * the avatar and cover helpers pick default drawables and the width/height pairs from AppDefs. The
 * page-thumbnail and member-avatar paths first ask the entity to download a file and only then
 * bind it. They use the view tag R.id.glide_image_view_tag, keyed as objectId/id/sequence, to drop
 * results for a view that has since been given another key.
 */
package com.belrazo.binder.ui.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.drawable.AvatarPlaceholder;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AvatarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Not instantiable; every member is static and every Glide request starts from Glide.with on the
 * context from ApplicationDelegate.getContext().
 */
public class MXImageLoader {

    /**
     * Tag for the Log.e calls made when a target view is null or a thumbnail download fails.
     */
    private static final String logTag = MXImageLoader.class.getSimpleName();

    /**
     * Built once in the static block below and passed to every withCrossFade transition in this
     * class, so all requests fade the same way.
     */
    private static DrawableCrossFadeFactory crossFadeFactory;

    static {
        DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
        // With cross-fade enabled the previous image fades out while the new one fades in, instead
        // of the new one being drawn over it.
        builder.setCrossFadeEnabled(true);
        crossFadeFactory = builder.build();
    }

    /**
     * Private so the class is only used through its static methods.
     */
    private MXImageLoader() {
        // no-op
    }

    /**
     * Shortcut for the common case: memory cache on and size override on; it ends in the
     * ten-argument load with CENTER_INSIDE and no transformation.
     */
    public static void load(String url, int resError, int resFallback, int w, int h, ImageView target) {
        MXImageLoader.load(url, resError, resFallback, w, h, target, false, true);
    }

    /**
     * Delegates with a resError of 0.
     */
    public static void loadResource(ImageView imageView, int resid, boolean skipMemeryCache) {
        MXImageLoader.loadResource(imageView, resid, 0, skipMemeryCache);
    }

    /**
     * Loads a drawable resource id rather than a URL; resError is set as the placeholder, not as
     * the error image, with no check for 0, and dontTransform means Glide applies no
     * transformation to the resource.
     */
    public static void loadResource(ImageView imageView, int resid, int resError, boolean skipMemeryCache) {
        RequestOptions requestOptions = RequestOptions
            .diskCacheStrategyOf(DiskCacheStrategy.ALL)
            .dontTransform()
            .placeholder(resError)
            .skipMemoryCache(skipMemeryCache);
        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
            .load(resid)
            .apply(requestOptions);
        builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
        builder.into(imageView);
    }

    /**
     * Uses the default roster avatar for both error and placeholder and the AppDefs avatar size,
     * index 0 as width and index 1 as height.
     */
    public static void loadRosterAvatar(ImageView target, String url) {
        int res = R.drawable.livemeet_default_avatar;
        load(url, res, res, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], target);
    }

    /**
     * Same as the two-argument form but with a caller-chosen drawable for both error and
     * placeholder; the explicit false and true match the six-argument defaults.
     */
    public static void loadRosterAvatar(ImageView target, int res, String url) {
        load(url, res, res, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], target, false, true);
    }

    /**
     * Adds the default scale type CENTER_INSIDE.
     */
    public static void load(String url, int resError, int resFallback, int w, int h, ImageView target, boolean skipMemeryCache, boolean overrideSize) {
        MXImageLoader.load(url, resError, resFallback, w, h, target, skipMemeryCache, overrideSize, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Adds a null transformation, which makes the full load call dontTransform.
     */
    public static void load(String url, int resError, int resFallback, int w, int h, ImageView target, boolean skipMemeryCache, boolean overrideSize, ImageView.ScaleType scaleType) {
        MXImageLoader.load(url, resError, resFallback, w, h, target, skipMemeryCache, overrideSize, null, scaleType);
    }

    /**
     * Full URL load: builds one RequestOptions step by step (cache flags, error and placeholder,
     * optional override, scale option, transformation) and then starts the request into target.
     */
    public static void load(String url, int resError, int resFallback, int w, int h, ImageView target, boolean skipMemeryCache, boolean overrideSize, Transformation transformation, ImageView.ScaleType scaleType) {
        // A null target only logs and returns, so no request is created.
        if (target == null) {
            Log.e(logTag, "target is null");
            return;
        }
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(skipMemeryCache);

        // Only ids above 0 are set; callers pass 0 or less to leave the error image unset.
        if (resError > 0) {
            options.error(resError);
        }

        // resFallback becomes the loading placeholder, not Glide's separate fallback drawable.
        if (resFallback > 0) {
            options.placeholder(resFallback);
        }

        // The override with w and h is applied only when overrideSize is true; when false the
        // image keeps its natural size.
        if (overrideSize) {
            options.override(w, h);
        }

        // Only three scale types are matched, and FIT_XY is mapped to fitCenter; any other value,
        // null included, adds no scale option.
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            options.fitCenter();
        }

        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }

        // The transition is set on the builder before into, which starts the request for this
        // view.
        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext()).load(url).apply(options);
        builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
        builder.into(target);
    }

    /**
     * Variant taking Drawable objects instead of resource ids; null drawables are skipped, and
     * with no w, h or overrideSize parameters no override is ever set.
     */
    public static void load(String url, Drawable errorDrawable, Drawable fallbackDrawable, ImageView target, boolean skipMemeryCache, Transformation transformation, ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(logTag, "target is null");
            return;
        }
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(skipMemeryCache);

        if (errorDrawable != null) {
            options.error(errorDrawable);
        }

        if (fallbackDrawable != null) {
            options.placeholder(fallbackDrawable);
        }

        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            options.fitCenter();
        }

        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }

        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext()).load(url).apply(options);
        builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
        builder.into(target);
    }

    /**
     * Uri counterpart of the nine-argument URL load; passes a null transformation.
     */
    public static void load(Uri uri, int resError, int resFallback, int w, int h, ImageView target, boolean skipMemeryCache, boolean overrideSize, ImageView.ScaleType scaleType) {
        MXImageLoader.load(uri, resError, resFallback, w, h, target, skipMemeryCache, overrideSize, null, scaleType);
    }

    /**
     * Same steps as the full URL load, with a Uri as the Glide model.
     */
    public static void load(Uri uri, int resError, int resFallback, int w, int h, ImageView target, boolean skipMemeryCache, boolean overrideSize, Transformation transformation, ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(logTag, "target is null");
            return;
        }
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(skipMemeryCache);

        if (resError > 0) {
            options.error(resError);
        }

        if (resFallback > 0) {
            options.placeholder(resFallback);
        }

        if (overrideSize) {
            options.override(w, h);
        }

        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            options.fitCenter();
        }

        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }

        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext()).load(uri).apply(options);
        builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
        builder.into(target);
    }

    /**
     * Uri load with Drawable error and placeholder; null drawables are skipped, and unlike the
     * Drawable URL variant it takes w, h and overrideSize.
     */
    public static void load(Uri uri, Drawable errorDrawable, Drawable fallbackDrawable, int w, int h, ImageView target, boolean skipMemeryCache, boolean overrideSize, Transformation transformation, ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(logTag, "target is null");
            return;
        }
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(skipMemeryCache);

        if (errorDrawable != null) {
            options.error(errorDrawable);
        }

        if (fallbackDrawable != null) {
            options.placeholder(fallbackDrawable);
        }

        if (overrideSize) {
            options.override(w, h);
        }

        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            options.fitCenter();
        }

        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }

        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext()).load(uri).apply(options);
        builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
        builder.into(target);
    }

    /**
     * Memory cache stays on by default.
     */
    public static void loadAvatar(ImageView imageView, String url) {
        loadAvatar(imageView, url, false);
    }

    /**
     * Default user avatar for error and placeholder, sized by the AppDefs avatar pair with
     * override on and CENTER_INSIDE.
     */
    public static void loadAvatar(ImageView imageView, String url, boolean skipMemoryCache)  {
        MXImageLoader.load(url, R.drawable.user_default_avatar, R.drawable.user_default_avatar,
            AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, skipMemoryCache, true);
    }

    /**
     * Loads into an AvatarView with res only as the placeholder; no error drawable or size
     * override is set.
     */
    public static void loadAvatar(AvatarView imageView, int res, String url) {
        RequestOptions requestOptions = RequestOptions
            .diskCacheStrategyOf(DiskCacheStrategy.ALL)
            .placeholder(res)
            .dontTransform();
        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
            .load(url)
            .apply(requestOptions);
        builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
        builder.into(imageView);
    }

    /**
     * Same as the int overload, but the placeholder is an AvatarPlaceholder drawable object.
     */
    public static void loadAvatar(AvatarView imageView, AvatarPlaceholder res, String url) {
        RequestOptions requestOptions = RequestOptions
            .diskCacheStrategyOf(DiskCacheStrategy.ALL)
            .placeholder(res)
            .dontTransform();
        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
            .load(url)
            .apply(requestOptions);
        builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
        builder.into(imageView);
    }

    /**
     * Passes no transformation, so the request takes the dontTransform branch.
     */
    public static void loadAvatar(AvatarView imageView, AvatarPlaceholder res, int resid) {
        loadAvatar(imageView,res,resid,null);
    }

    /**
     * Loads a drawable resource id with an AvatarPlaceholder; the two branches differ only in
     * transform versus dontTransform.
     */
    public static void loadAvatar(AvatarView imageView, AvatarPlaceholder res, int resid, Transformation transformation) {

        if (transformation != null) {
            RequestOptions requestOptions = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .transform(transformation)
                .placeholder(res);
            RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
                .load(resid)
                .apply(requestOptions);
            builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
            builder.into(imageView);
        } else {
            RequestOptions requestOptions = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(res)
                .dontTransform();
            RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
                .load(resid)
                .apply(requestOptions);
            builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
            builder.into(imageView);
        }
    }

    /**
     * Memory cache stays on by default.
     */
    public static void loadAvatar2x(ImageView imageView, String url) {
        loadAvatar2x(imageView, url, false);
    }

    /**
     * Builds the same request as loadAvatar(ImageView, String, boolean): same drawables, AppDefs
     * avatar size and cache flag.
     */
    public static void loadAvatar2x(ImageView imageView, String url, boolean skipMemoryCache) {
        MXImageLoader.load(url, R.drawable.user_default_avatar, R.drawable.user_default_avatar,
            AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, skipMemoryCache, true);
    }

    /**
     * Memory cache stays on by default.
     */
    public static void loadBigBinderCover(ImageView imageView, String url, boolean isTeam) {
        loadBigBinderCover(imageView, url, isTeam, false);
    }

    /**
     * isTeam picks default_team_cover, otherwise home_default_thumb_image, for both error and
     * placeholder; the size comes from the AppDefs binder-cover pair.
     */
    public static void loadBigBinderCover(ImageView imageView, String url, boolean isTeam, boolean skipMemoryCache)  {
        load(url, isTeam ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image,
            isTeam ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image,
            AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], imageView, skipMemoryCache, true);
    }

    public static void loadSmallBinderCover(ImageView imageView, String url, boolean isTeam) {
        loadSmallBinderCover(imageView, url, isTeam, false);
    }

    /**
     * Same as the big cover, but team binders get home_team_thumb_image; the size pair is the same
     * binder-cover pair.
     */
    public static void loadSmallBinderCover(ImageView imageView, String url, boolean isTeam, boolean skipMemoryCache)  {
        load(url, isTeam ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image,
            isTeam ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image,
            AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], imageView, skipMemoryCache, true);
    }

    /**
     * Passing -1 for width and height makes the placeholder take its shape from the page instead
     * of a fixed size.
     */
    public static void loadPageThumbnail(BinderPage page, ImageView view) {
        loadPageThumbnail(page, view, -1, -1);
    }

    /**
     * Works in two steps: it shows a whiteboard placeholder at once, then asks the page to
     * download its thumbnail file and hands the reported path to Glide.
     */
    public static void loadPageThumbnail(BinderPage page, ImageView view, int width, int height) {
        if (page == null || view == null) {
            return;
        }
        // Example: objectId B1, id P7 and thumbnail sequence 3 give "B1/P7/3"; a new sequence for
        // the same page gives a new key and so a reload.
        final String key = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        final String tag = (String) view.getTag(R.id.glide_image_view_tag);
        // If the view already carries this key, the same thumbnail was requested for it before, so
        // nothing is redone, not even the placeholder.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(key) &&
            TextUtils.equals(tag, key)) {
            return;
        }
        // The tag is set before the download starts so onComplete can compare it; a later call for
        // another page overwrites it.
        view.setTag(R.id.glide_image_view_tag, key);
        Drawable placeholder;
        // Either size below 0 makes the placeholder follow the page; otherwise it uses the given
        // width and height.
        if (width < 0 || height < 0) {
            placeholder = BinderPageUtil.createWhiteboardHolder(page);
        } else {
            placeholder = BinderPageUtil.createWhiteboardHolder(width, height);
        }
        // Shown right away and reused below as Glide's placeholder, so the view keeps the same
        // image until the file loads.
        view.setImageDrawable(placeholder);

        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String file, long downloaded, long toltal) { }

            @Override
            public void onError(String file, int errCode, String errMsg) {
                // Errors are only logged; the placeholder stays in the view.
                Log.e(logTag, "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errCode, errMsg);
            }

            @Override
            public void onComplete(String file, String obj) {
                // Drops the result if the view has been tagged for another page or sequence since
                // the download began.
                if (view == null || !TextUtils.equals(key, (String) view.getTag(R.id.glide_image_view_tag))) {
                    return;
                }

                // The model is obj, the value the download listener reports on completion.
                RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext()).asDrawable();
                builder.load(obj);
                RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
                // The PageThumbKey signature becomes part of Glide's cache key, so cached entries
                // for this page are looked up by that key as well as by the path.
                RequestOptions requestOptions = RequestOptions
                    .signatureOf(PageThumbKey.obtain(page))
                    .placeholder(placeholder)
                    .centerInside();
                RequestBuilder<Drawable> thumbnailBuilder = builder.apply(requestOptions);
                thumbnailBuilder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
                thumbnailBuilder.into(view);
            }
        });
    }

    /**
     * Negative sizes mean no override is set.
     */
    public static void loadPageThumbnailForSmallIcon(BinderPage page, ImageView view, int resError) {
        loadPageThumbnailForSmallIcon(page, view, -1, -1, resError);
    }

    /**
     * Thumbnail load for small icons: shows resError at once and applies the downloaded file only
     * while the view's tag still names this page.
     */
    public static void loadPageThumbnailForSmallIcon(BinderPage page, ImageView view, int w, int h, int resError) {
        if (page == null || view == null) {
            return;
        }
        // resError is shown at once, before any download, even when it is 0 or less.
        view.setImageResource(resError);

        // Built before the download and captured by the listener; override is added only when both
        // sizes are above 0, and the placeholder only for a resError above 0.
        final RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
        if (w > 0 && h > 0)
            options.override(w, h);
        if ( resError > 0 )
            options.placeholder(resError);

        RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerInside();

        // Same key format as loadPageThumbnail, but there is no early return on an equal tag here,
        // so each call starts a new download.
        final String key = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        view.setTag(R.id.glide_image_view_tag, key);
        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String file, long downloaded, long toltal) { }

            @Override
            public void onError(String file, int errCode, String errMsg) {
                Log.e(logTag, "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errCode, errMsg);
            }

            @Override
            public void onComplete(String file, String obj) {
                // As in loadPageThumbnail, a late download result is dropped once the view has been
                // reused for another page.
                if (view == null || !TextUtils.equals(key, (String) view.getTag(R.id.glide_image_view_tag))) {
                    return;
                }

                // Uses the options built before the download started.
                RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext()).asDrawable();
                builder.load(obj);
                RequestBuilder<Drawable> thumbnailBuilder = builder.apply(options);
                thumbnailBuilder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
                thumbnailBuilder.into(view);
            }
        });
    }

    /**
     * Binds a member's downloaded picture and initials into an avatar view; a null feed or member
     * does nothing.
     */
    public static void loadBinderMemberAvatar(final DecoratedFeed feed, final BinderMember member, final MXAvatarImageView view) {
        if (feed == null || member == null) {
            return;
        }

        // Example: object id F1, id 42 and picture sequence 5 give "F1/42/5"; the caller must
        // already have set this same string as the view tag.
        final String key = String.format("%s/%s/%s", feed.getOriginalFeed().getObjectId(), feed.getOriginalFeed().getId(), member.getPictureSequence());
        final String tag = (String) view.getTag(R.id.glide_image_view_tag);
        // the download only starts when the view is already tagged with this key
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(key) ||
            !TextUtils.equals(tag, key)) {
            return;
        }

        member.downloadPicture2x(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String file, long downloaded, long toltal) { }

            @Override
            public void onError(String file, int errCode, String errMsg) { }

            @Override
            public void onComplete(String file, String obj) {
                // Checked again on completion so a view rebound to another key in the meantime is
                // left alone; the initials from UserNameUtil are passed along with the picture
                // path.
                if (view != null && TextUtils.equals(key, (String) view.getTag(R.id.glide_image_view_tag))) {
                    view.setAvatarPicture(obj, UserNameUtil.getInitials(member));
                }
            }
        });
    }
}
