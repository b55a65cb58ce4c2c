package com.live.clm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.live.clm.activity.LiveApplication;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.model.AccountType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's Application starts the library and opens the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
	@Test
	public void applicationOpensBundledDatabase() {
		assertEquals(LiveApplication.class, RuntimeEnvironment.getApplication().getClass());
		AccountType tourist = CLMApplication.dbService.queryAccountTypeUuid("temp_tourist");
		assertNotNull(tourist);
		assertEquals("temp_tourist", tourist.getTypeCode());
		assertEquals(tourist.getTypeName(), CLMApplication.dbService.queryAccountType(tourist.getUuid().trim()).getTypeName());
	}
}
