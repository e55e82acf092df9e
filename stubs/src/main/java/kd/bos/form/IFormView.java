// Stand-in of the platform's form view, plain: prints (and keeps) each form it is asked to show, each notification and
// message, and each operation it is asked to invoke; holds the model, page cache and controls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class IFormView {
    private final FormShowParameter formShowParameter;
    private final IDataModel model = new IDataModel();
    private final IPageCache pageCache = new IPageCache();
    private final Map<String, Control> controls = new HashMap<>();
    /** What the view was asked to do, in order. */
    public final List<String> shown = new ArrayList<>();

    public IFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public void addControl(String key, Control control) {
        controls.put(key, control);
    }

    public Control getControl(String key) {
        return controls.get(key);
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    private void show(String line) {
        shown.add(line);
        System.out.println("view: " + line);
    }

    public void showForm(FormShowParameter parameter) {
        show("show form " + parameter);
    }

    public void showTipNotification(String message) {
        show("tip: " + message);
    }

    public void showErrorNotification(String message) {
        show("error: " + message);
    }

    public void showSuccessNotification(String message) {
        show("success: " + message);
    }

    /**
     * The duration is ignored here; the platform shows the notification for that long.
     */
    public void showSuccessNotification(String message, int duration) {
        showSuccessNotification(message);
    }

    /**
     * The message type is ignored here; the platform shows the message in that type's style.
     */
    public void showMessage(String title, String detail, MessageTypes type) {
        show("message: " + title + " | " + detail);
    }

    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    public void invokeOperation(String operateKey, OperateOption option) {
        show("invoke operation " + operateKey + " " + option.getVariables());
    }
}
