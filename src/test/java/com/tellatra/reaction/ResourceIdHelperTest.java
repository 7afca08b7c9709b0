/*
 * Checks ResourceIdHelper's lookups by name against the app's own resources. A drawable found by
 * type and name must equal its generated id and map back to the same entry name.
 */
package com.tellatra.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void resourceIdByName() {
		int id = ResourceIdHelper.getResourceId(context, "drawable", "start_h");
		assertEquals(R.drawable.start_h, id);
		assertEquals("start_h", context.getResources().getResourceEntryName(id));
		// An unknown name and an empty name both give -1 rather than throwing; an unknown string
		// name gives null.
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", "no_such_image"));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", ""));
	}

	@Test
	public void stringResourceByName() {
		assertEquals("Reaction", ResourceIdHelper.getCustomVarInStringResource(context, "app_name"));
		assertNull(ResourceIdHelper.getCustomVarInStringResource(context, "no_such_string"));
	}
}
