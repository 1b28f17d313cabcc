/*
 * Holds the data for one error entry as five observable strings: name, file path, update time,
 * message and suggested action. ErrorCell reads them to fill its texts.
 */
package co.weldebex.view.home.error;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import utility.node.tree.ResourceCellModel;

public class ErrorCellModel extends ResourceCellModel
{
    private StringProperty textName = new SimpleStringProperty();
    private StringProperty filePahtName = new SimpleStringProperty();
    private StringProperty updateTime = new SimpleStringProperty();
    private StringProperty errorMessage = new SimpleStringProperty();
    private StringProperty counterplan = new SimpleStringProperty();

    /**
     * The arguments come in the order name, file path, update time, so a caller has to keep the
     * second and third apart.
     */
    public ErrorCellModel(String name, String filepathName, String updateTime, String errorMessage, String counterplan)
    {
        super();
        this.textName.set(name);
        this.updateTime.set(updateTime);
        this.filePahtName.set(filepathName);
        this.errorMessage.set(errorMessage);
        this.counterplan.set(counterplan);
    }

    public StringProperty textNameProperty() {
        return textName;
    }

    public StringProperty updateTimeProperty() {
        return updateTime;
    }

    public StringProperty filePahtNameProperty() {
        return filePahtName;
    }

    public StringProperty errorMessageProperty() { return errorMessage; }

    public StringProperty counterplanProperty() { return counterplan; }

    /**
     * The file path serves as the identifier, so two errors for the same file give the same ID.
     */
    @Override
    public String getID() {
        return this.filePahtName.get();
    }

    /**
     * The name is returned so that any view using the default text rendering shows the file name.
     */
    @Override
    public String toString()
    {
        return this.textName.get();
    }
}
