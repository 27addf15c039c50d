package com.misarel.everisk.checkers.gyroscope;

import static org.junit.Assert.assertFalse;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.gyroscope.impl.GyroscopeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GyroscopeDataTest {

	/** Without an app context there is no gyroscope to use. */
	@Test
	public void noContextMeansNoGyroscope() {
		ReflectionHelpers.setStaticField(Agent.class, "agent", new Agent());
		assertFalse(GyroscopeData.hasGyroscope());
	}
}
