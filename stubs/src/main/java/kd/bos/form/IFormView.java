/* Stand-in of the host platform's form view: the calls the project makes on an open page. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    Control getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showOperationResult(OperationResult result);

    void updateView(String key);
}
