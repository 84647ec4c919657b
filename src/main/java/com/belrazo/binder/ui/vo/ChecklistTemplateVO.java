/*
 * Converts between a ChecklistTemplate and its view object, copying the object id as is and
 * mapping the template's id to the item id and back.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChecklistTemplate;

public class ChecklistTemplateVO extends EntityVO {
    public final static String KEY = "ChecklistTemplateVO";

    public void copyFrom(ChecklistTemplate template) {
        this.setObjectId(template.getObjectId());
        this.setItemId(template.getId());
    }

    public ChecklistTemplate toChecklistTemplate() {
        ChecklistTemplate template = new ChecklistTemplate();
        template.setObjectId(this.getObjectId());
        template.setId(this.getItemId());
        return template;
    }
}
