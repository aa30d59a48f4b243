package com.braberix;

import com.braberix.config.AppConfig;
import com.braberix.config.AppConfigFactory;
import com.braberix.simulator.SimulatorServer;

/**<B>Config</B> - Gives the objects the simulator starts with.
 */
public interface SimulatorConfig {

	/** Returns the server to start. */
	SimulatorServer getSimulatorServer(AppConfig config);

	/** Returns the factory of the root and per-simlet configs. */
	AppConfigFactory getAppConfigFactory(AppConfig config);

}
