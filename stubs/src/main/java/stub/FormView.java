/*
 * Stand-in of an open page of the host platform: a view of a form, laid out by the form's layout
 * resource forms/<formId>.json (its entries with their fields, and the control class of each key).
 * It keeps what was shown, made visible or required, so that a caller can read it back.
 */
package stub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    /** The layout resource: entry key -> its field keys, and control key -> control class name. */
    public record Layout(Map<String, List<String>> entries, Map<String, String> controls) {
    }

    private static final AtomicLong PAGES = new AtomicLong();

    private final FormShowParameter formShowParameter;
    private final Layout layout;
    private final Model model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();

    private FormView(FormShowParameter formShowParameter, Layout layout) {
        this.formShowParameter = formShowParameter;
        this.layout = layout;
        this.model = new Model(formShowParameter.getFormId(), layout);
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    /** Opens the form the parameter names, as a main page unless the parameter says otherwise. */
    public static FormView open(FormShowParameter parameter) {
        String resource = "/forms/" + parameter.getFormId() + ".json";
        try (InputStream in = FormView.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("No layout resource " + resource);
            }
            if (parameter.getPageId() == null) {
                parameter.setPageId("page" + PAGES.incrementAndGet());
            }
            if (parameter.getRootPageId() == null) {
                parameter.setRootPageId(parameter.getPageId());
            }
            return new FormView(parameter, new ObjectMapper().readValue(in, Layout.class));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read layout resource " + resource, e);
        }
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** One control per key, of the class the layout names; null for a key the layout lacks. */
    @Override
    public Control getControl(String key) {
        String className = layout.controls().get(key);
        if (className == null) {
            return null;
        }
        return controls.computeIfAbsent(key, k -> {
            try {
                Control control = (Control) Class.forName(className).getDeclaredConstructor().newInstance();
                control.setKey(k);
                return control;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create control " + className, e);
            }
        });
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The visibility last set for the key; null when never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    @Override
    public void showOperationResult(OperationResult result) {
    }

    @Override
    public void updateView(String key) {
    }

    /** The page's data: one object of the form's entity, its entries held as collections in it. */
    public static class Model implements IDataModel {

        private final DynamicObject dataEntity;
        private final Map<String, String> entryOfField = new HashMap<>();

        Model(String formId, Layout layout) {
            dataEntity = new DynamicObject(new DynamicObjectType(formId));
            layout.entries().forEach((entry, fields) -> {
                dataEntity.getDynamicObjectCollection(entry);
                fields.forEach(field -> entryOfField.put(field, entry));
            });
        }

        @Override
        public Object getValue(String field) {
            return dataEntity.get(field);
        }

        @Override
        public void setValue(String field, Object value) {
            dataEntity.set(field, value);
        }

        /** Writes the field on that row of the entry the layout puts the field in. */
        @Override
        public void setValue(String field, Object value, int row) {
            String entry = entryOfField.get(field);
            if (entry == null) {
                throw new IllegalArgumentException(field + " is not an entry field of " + dataEntity.getDynamicObjectType().getName());
            }
            getEntryEntity(entry).get(row).set(field, value);
        }

        @Override
        public DynamicObjectCollection getEntryEntity(String entry) {
            return dataEntity.getDynamicObjectCollection(entry);
        }

        @Override
        public void deleteEntryData(String entry) {
            getEntryEntity(entry).clear();
        }

        @Override
        public void batchCreateNewEntryRow(String entry, int count) {
            for (int index = 0; index < count; index++) {
                getEntryEntity(entry).addNew();
            }
        }
    }
}
