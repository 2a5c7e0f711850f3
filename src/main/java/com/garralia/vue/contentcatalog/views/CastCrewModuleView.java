/*
 * Reuses the carousel with square 96 dp tiles for the people and appends one text line per
 * additional role below it. The base constructor has already added the title and the row, so lines
 * added here always follow the row, whenever the tiles load.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.btv.models.CreditRoleSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.CreditSummaryModuleDM;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.model.model.TextDM;

import java.util.List;

/**
 * Cast and crew: a carousel of the credited people, then one line per additional role
 * ("Director: A, B").
 */
public class CastCrewModuleView extends CarouselModuleView {

    public CastCrewModuleView(Context context, CreditSummaryModuleDM credits) {
        super(context, credits, 96, 96);
        // A null role list adds no lines.
        List<CreditRoleSummaryDM> roles = credits.getAdditionalRoles();
        if (roles != null) {
            for (CreditRoleSummaryDM role : roles) {
                addView(createRoleLine(role));
            }
        }
    }

    private TextView createRoleLine(CreditRoleSummaryDM role) {
        StringBuilder people = new StringBuilder();
        // A null people list leaves the names empty.
        if (role.getPeople() != null) {
            for (TextDM person : role.getPeople()) {
                if (people.length() > 0) {
                    people.append(", ");
                }
                people.append(person.getText());
            }
        }
        // With no role name the line holds only the names; with a name but no people it reads, for
        // example, "Director: ".
        String roleName = role.getRole() != null ? role.getRole().getText() : "";
        TextView line = new TypefaceTextView(getContext());
        line.setTextColor(Color.WHITE);
        line.setText(TextUtils.isEmpty(roleName) ? people.toString() : roleName + ": " + people);
        return line;
    }
}
