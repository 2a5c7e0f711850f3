/*
 * The base model for firehose nodes: child models, a form, dependencies, an id, a prototype
 * handle, event actions and a hidden flag. getChildSubmissions walks the child tree and collects
 * the input submissions that Form sends. retrieveAndApplyPrototype expands the prototype handle on
 * its own schedule and copies the prototype's exposed fields into fields that are still null on
 * this node. isPrototypeApplied reports true only once a prototype is absent or has been applied.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.util.Callback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Node extends DataModelBase {

    private static final String TAG = Node.class.getName();

    @Expose
    @SerializedName("Form")
    private Form mForm;

    @Expose
    @SerializedName("ChildNodes")
    private List<DataModelBase> mChildNodes;

    @Expose
    @SerializedName("Dependencies")
    private List<String> mDependencies;

    @Expose
    @SerializedName("_nid")
    private String mId;

    @Expose
    @SerializedName("Prototype")
    private DataHandle mPrototype;

    @Expose
    @SerializedName("Events")
    private List<EventAction> mEventActions;

    @Expose
    @SerializedName("Hidden")
    private Boolean mHidden;

    /**
     * Becomes true when there is no prototype or after a successful copy. isPrototypeApplied reads
     * it.
     */
    private boolean isProtypeApplied = false;

    public Node() {
        super(TypeId.NodeBom);
    }

    public Node(TypeId typeId) {
        super(typeId);
    }

    /**
     * The fields come from the prototype's class hierarchy and are read from this node as well. If
     * this node's class lacks such a field, the reflective access throws and the caller reports
     * failure.
     */
    private void applyPrototype(Transformable originalValue) throws IllegalAccessException {
        // Copy exposed fields of the prototype into this node where they are still unset
        List<Field> fields = new ArrayList<>();
        recursivelyGetExposedFields(fields, originalValue.getClass());
        for (Field f : fields) {
            // Access is forced because the fields are private.
            f.setAccessible(true);
            Object prototypeValue = f.get(originalValue);
            Object currentValue = f.get(this);
            // Values already on this node win. For example, a prototype mHidden of TRUE fills a
            // null mHidden, but a node value of FALSE stays FALSE.
            if ((prototypeValue != null) && (currentValue == null)) {
                f.set(this, prototypeValue);
            }
        }
    }

    public List<DataModelBase> getChildNodes() {
        return mChildNodes;
    }

    /**
     * Builds a new list on each call; a null child list gives an empty list.
     */
    protected List<InputSubmission> getChildSubmissions() {
        List<InputSubmission> submissions = new ArrayList<>();
        if (mChildNodes != null) {
            for (DataModelBase dataModel : mChildNodes) {
                // Children with either panel type id are cast to Panel and searched recursively,
                // so a SubmitPanelBom child must be a Panel instance.
                if (dataModel.isOfType(TypeId.PanelBom) || dataModel.isOfType(TypeId.SubmitPanelBom)) {
                    submissions.addAll(((Panel) dataModel).getChildSubmissions());
                } else if (dataModel.isOfType(TypeId.InputBom) ||
                        (dataModel.isOfType(TypeId.RadioButtonBom) && Boolean.TRUE.equals(((RadioButton) dataModel).isSelected())) ||
                        (dataModel.isOfType(TypeId.CheckBoxBom) && Boolean.TRUE.equals(((CheckBox) dataModel).isSelected()))) {
                    // Plain inputs are always added. Radio buttons and check boxes are added only
                    // when isSelected is TRUE, so null and false are both left out.
                    submissions.add(((Input) dataModel).getInputSubmission());
                }
            }
        }
        return submissions;
    }

    public List<String> getDependencies() {
        return mDependencies;
    }

    public List<EventAction> getEventActions() {
        return mEventActions;
    }

    public Form getForm() {
        return mForm;
    }

    public String getId() {
        return mId;
    }

    public DataHandle getPrototype() {
        return mPrototype;
    }

    public Boolean isHidden() {
        return mHidden;
    }

    /**
     * Returns true when there is no prototype, or when the flag is set. For example, a null
     * mPrototype gives true even before retrieveAndApplyPrototype runs.
     */
    public boolean isPrototypeApplied() {
        return !(mPrototype != null && !isProtypeApplied);
    }

    public void retrieveAndApplyPrototype(final Callback<Node> callback) {
        DataHandle prototypeHandle = getPrototype();

        // With no prototype, the node is marked applied and the callback fires at once, before
        // this method returns.
        if (prototypeHandle == null) {
            isProtypeApplied = true;
            callback.success(this);
            return;
        }

        // When expansion is needed, the callback may run later, so callers must wait for it before
        // relying on the copied fields.
        DataHandle.expandIfNecessary(prototypeHandle, new Callback<DataHandle>() {
            @Override
            public void failure() {
                callback.failure();
            }

            @Override
            public void success(DataHandle result) {
                // Success needs a data frame whose data is a PrototypeValue model. A missing
                // frame, null data or another type falls through to failure.
                if (result.hasDataFrame()) {
                    DataModelBase prototype = result.getDataFrame().getData();
                    if (prototype != null &&
                            prototype.isOfType(TypeId.PrototypeValue)) {
                        Transformable prototypeValue = ((PrototypeValueDM) prototype).getValue();
                        try {
                            applyPrototype(prototypeValue);
                            // The flag is set before the callback runs, so the callback already
                            // sees isPrototypeApplied as true.
                            isProtypeApplied = true;
                            callback.success(Node.this);
                            return;
                        } catch (Exception e) {
                            Log.e(TAG, "Problems combining prototype and original", e);
                        }
                    }
                }
                // This calls the anonymous failure, which forwards to the caller. If an exception
                // occurred partway through the copy, the fields copied before it remain set.
                failure();
            }
        });
    }
}
