/*
 * Collection detail that Gson fills with a title, subtitle texts and a mixed list of image
 * entries, each a simple summary or a bare image handle. getImageHandles flattens that list into
 * image handles, getImageUrl uses the first of them, and getItemTitles takes titles from the
 * summary entries. The click listener opens the inherited pivot handle through PivotHandlerUtil,
 * and the callback form of getClickListener passes on a listener built the same way.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.core.item.CatalogItem;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.SimpleSummary;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.SubtitledItem;

import java.util.ArrayList;
import java.util.List;

/** Data model for a collection detail */
public class CollectionDetailDM extends DataModelBase implements CatalogItem, SubtitledItem {

    @Expose
    @SerializedName("Title")
    private TextDM mTitle;

    @Expose
    @SerializedName("SubTitles")
    private List<TextDM> mSubtitles;

    @Expose
    @SerializedName("Images")
    private List<Transformable> mImages;

    @Override
    public Boolean isCastable() {
        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void getImageUrl(ResultCallback2<String> callback, int maxWidth,
                            int maxHeight) {
    }

    /**
     * Takes the first handle in list order. For example, images [summary with h1 and h2, handle
     * h3] give h1's URL. With no handles the result is "" rather than null, and the flattened list
     * is rebuilt for both the check and the lookup.
     */
    @Override
    public String getImageUrl(int width, int height) {
        if (!getImageHandles().isEmpty()) {
            return getImageHandles().get(0)
                                    .getImageUrl(getViewContext(), width, height);
        }
        return "";
    }

    @Override
    public String getImageAltText() {
        return getTitle();
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(final String pUrl) {
    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * A new listener is built on each call. It reads getPivotHandle at click time, does nothing
     * when the handle is null, and passes false as the last argument to getPivotIntent.
     */
    @Override
    public View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Context context = view.getContext();
                DataHandle dataHandle = getPivotHandle();
                if (dataHandle != null) {
                    Intent intent = PivotHandlerUtil.getPivotIntent(context, dataHandle,
                                                        CollectionDetailDM.this,
                                                        dataHandle.getViewContext(),
                                                        false);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * The callback is invoked before this method returns, and pItemId is ignored.
     */
    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> callback,
                                 String pItemId) {
        callback.callback(getClickListener());
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    @Override
    public String getTitle() {
        return getTitleText();
    }

    /**
     * Throws NullPointerException when "Title" was absent, because mTitle is used without a check.
     */
    public String getTitleText() {
        return mTitle.getText();
    }

    /**
     * This needs at least two subtitle entries and joins the first two with a newline: ["Drama",
     * "12 titles"] gives "Drama\n12 titles". Entries after the second are ignored, and fewer than
     * two throw IndexOutOfBoundsException.
     */
    @Override
    public String getSubtitle() {
        return mSubtitles.get(0).getText() + '\n' + mSubtitles.get(1).getText();
    }

    @Override
    public long getItemType() {
        return getTypeId();
    }

    public List<TextDM> getSubtitleTextDMs() {
        return mSubtitles;
    }

    public List<Transformable> getImageSummaryDMs() {
        return mImages;
    }

    public TextDM getTitleTextDM() {
        return mTitle;
    }

    /**
     * Keeps only SimpleSummary entries, in list order, so bare image handles add no title. A
     * missing "Images" key makes this throw, because the list is iterated without a null check.
     */
    public List<String> getItemTitles() {
        List<String> titles = new ArrayList<>();
        List<Transformable> simpleSummaryList = getImageSummaryDMs();
        for (Transformable tf : simpleSummaryList) {
            if (tf.isOfType(TypeId.SimpleSummary)) {
                titles.add(((SimpleSummary)tf).getTitle());
            }
        }
        return titles;
    }

    /**
     * A summary entry adds all of its image handles, a bare handle adds itself, and other entry
     * types are skipped. Like getItemTitles, this throws when "Images" was absent.
     */
    public List<ImageHandle> getImageHandles() {
        List<ImageHandle> handles = new ArrayList<>();
        List<Transformable> simpleSummaryList = getImageSummaryDMs();
        for (Transformable tf : simpleSummaryList) {
            if (tf.isOfType(TypeId.SimpleSummary)) {
                handles.addAll(((SimpleSummary)tf).getImageHandles());
            } else if (tf.isOfType(TypeId.ImageHandle)) {
                handles.add((ImageHandle)tf);
            }
        }
        return handles;
    }
}
