/*
 * Checks DateTimeBox against an era named Reiwa registered under BoxSaga with file name r.era. The
 * tests cover a full date and time read back unchanged, a null value read back as empty, and an
 * edit that calls the dirty listener. They also check that an era whose name changes stays a
 * single entry in the era choice list.
 */
package utility.node.common;

import static co.weldebex.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.fantasia.ResourceManager;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.DirtyListener;

class DateTimeBoxTest {

	/**
	 * JUnit makes a new instance for each test, so the flag starts out false every time.
	 */
	private boolean dirty;

	/**
	 * Only fireDirty has an effect: it sets the flag that isDirty reports and that the last test
	 * asserts.
	 */
	private final DirtyListener listener = new DirtyListener() {
		@Override
		public void fireDirty() {
			dirty = true;
		}

		@Override
		public void noFireDirty() {
		}

		@Override
		public void setFireDirty() {
		}

		@Override
		public boolean isDirty() {
			return dirty;
		}
	};

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
		// The era is stored in the shared ResourceManager, and every test reads it back from there
		// by series name and file name.
		EraModel era = new EraModel();
		era.setFileName("r.era");
		era.setTextName("Reiwa");
		era.setStartYear("2019");
		ResourceManager.getInstance().setEra("BoxSaga", era);
	}

	@Test
	void aDateRoundTripsWithTheSeriesEra() throws Exception {
		TimeModel time = new TimeModel("r.era", "6");
		time.setMonth("5");
		time.setDay("4");
		time.setHour("3");
		time.setMinute("2");
		TimeModel back = onFx(() -> {
			// All five flags are on, and the check below expects every part from era and year down
			// to minute to come back.
			DateTimeBox box = new DateTimeBox(listener, "BoxSaga", true, true, true, true, true);
			box.setDateTime(time);
			return box.getDateTime();
		});
		assertEquals("BoxSaga", back.getSeriesName());
		// Each part comes back exactly as it was set: era r.era, year 6, month 5, day 4, hour 3,
		// minute 2.
		assertEquals("r.era 6/5/4 3:2", back.getEraFileName() + " " + back.getYear() + "/" + back.getMonth() + "/"
				+ back.getDay() + " " + back.getHour() + ":" + back.getMinute());
	}

	@Test
	void anEmptyFieldGivesAnEmptyDate() throws Exception {
		assertTrue(onFx(() -> {
			DateTimeBox box = new DateTimeBox(listener, "BoxSaga", true, true, true, false, false);
			// A value is set first, so the following null has to clear the fields rather than find
			// them empty already.
			box.setDateTime(new TimeModel("r.era", "1"));
			box.setDateTime(null);
			return box.getDateTime().isEmpty();
		}));
	}

	@Test
	@SuppressWarnings("unchecked")
	void anEditMarksDirtyAndARenamedEraIsOfferedOnce() throws Exception {
		// A clone is renamed and registered in place of the earlier era, under the same series and
		// file name.
		EraModel renamed = ResourceManager.getInstance().getEra("BoxSaga", "r.era").clone();
		renamed.setTextName("Reiwa 2");
		ResourceManager.getInstance().setEra("BoxSaga", renamed);
		ComboBox<String> era = onFx(() -> {
			DateTimeBox box = new DateTimeBox(listener, "BoxSaga", true, true, false, false, false);
			box.setDirtyListener();
			((TextField) ((Parent) box.getNode()).getChildrenUnmodifiable().get(1)).setText("7");
			return (ComboBox<String>) ((Parent) box.getNode()).getChildrenUnmodifiable().get(0);
		});
		assertTrue(dirty);
		// A blank choice plus r.era once: the renamed era did not add a second entry.
		assertEquals(List.of("", "r.era"), era.getItems());
		// The converter shows the era's display name for its file name, and that name begins with
		// Reiwa after the rename.
		assertTrue(era.getConverter().toString("r.era").startsWith("Reiwa"));
	}
}
