// Stand-in for the platform's FormShowParameter: what a form is opened with (form id, caption, custom params, style).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private String caption;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();

    public static class OpenStyle {
        private ShowType showType;
        private String targetKey;

        public ShowType getShowType() {
            return showType;
        }

        public void setShowType(ShowType showType) {
            this.showType = showType;
        }

        public void setTargetKey(String targetKey) {
            this.targetKey = targetKey;
        }
    }

    /** A parameter for the form named by the "formId" entry, carrying all entries as custom params. */
    public static FormShowParameter createFormShowParameter(Map<String, Object> params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId((String) params.get("formId"));
        p.setCustomParams(params);
        return p;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{formId=" + formId + ", caption=" + caption + ", showType="
                + openStyle.showType + ", customParams=" + customParams + "}";
    }
}
