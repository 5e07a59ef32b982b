/*
 * Timer job that re-runs OpenApiInitializer on each tick for the shared model definitions and
 * reports the outcome to an optional listener. A failed lookup is logged and passed to the
 * listener as the error; null tells it the lookup succeeded.
 */
package esign.utils.modeladapter.impl;

import esign.utils.EventListener;
import esign.utils.modeladapter.model.ModelDefinition;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时同步各模块的请求地址，结果通知监听器；异常不会抛出run()，以免终止Timer
 */
public class ModelSyncTask extends TimerTask {

	private static final Logger LOG = LoggerFactory.getLogger(ModelSyncTask.class);

	private final ModelDefinition[] models;
	private final String projId;
	private final String projSecret;
	private final String apisUrl;
	private final EventListener listener;

	public ModelSyncTask(ModelDefinition[] models, String projId, String projSecret, String apisUrl, EventListener listener) {
		this.models = models;
		this.projId = projId;
		this.projSecret = projSecret;
		this.apisUrl = apisUrl;
		this.listener = listener;
	}

	@Override
	public void run() {
		Exception error = null;
		try {
			new OpenApiInitializer(models).init(projId, projSecret, apisUrl);
		} catch (Exception e) {
			LOG.error("model sync failed.", e);
			error = e;
		}
		// With no listener, the outcome is only logged.
		if (listener == null) {
			return;
		}
		// A listener's RuntimeException is caught for the same reason as a failed lookup; Errors
		// are not caught and still propagate.
		try {
			listener.onSync(error);
		} catch (RuntimeException e) {
			LOG.error("sync listener failed.", e);
		}
	}
}
