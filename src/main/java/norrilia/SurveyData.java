/*
 * Holds survey answers in observable JavaFX properties, so listeners and bindings can follow
 * changes.
 */
package norrilia;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

class SurveyData {

    BooleanProperty hasComplaints = new SimpleBooleanProperty();

    StringProperty complaints = new SimpleStringProperty();

    /**
     * Shared instance, created when the class loads; the field is not final.
     */
    static SurveyData instance = new SurveyData();
}
