/*
 * Guice module whose bindings decide which class is created wherever one of the four webservice
 * interfaces is injected.
 */
package com.mm.dss.webservice;

import com.google.inject.AbstractModule;
import com.mm.dss.webservice.module.IDssServiceStub;
import com.mm.dss.webservice.module.IJsonObjectGenerator;
import com.mm.dss.webservice.module.IRequestResultHandler;
import com.mm.dss.webservice.module.IWebserviceStub;
import com.mm.dss.webservice.moduleImp.DssServiceStubImp;
import com.mm.dss.webservice.moduleImp.JsonObjectGeneratorImp;
import com.mm.dss.webservice.moduleImp.RequestResultHandlerImp;
import com.mm.dss.webservice.moduleImp.WebserviceStubImp;

/**
 * The RoboGuice module that the roboguice_modules array names: binds the find-car service
 * interfaces to their implementations.
 */
public class DssModule extends AbstractModule {

	@Override
	protected void configure() {
		// To swap an implementation, change only its target class here; every injection point of
		// that interface follows.
		bind(IDssServiceStub.class).to(DssServiceStubImp.class);
		bind(IWebserviceStub.class).to(WebserviceStubImp.class);
		bind(IRequestResultHandler.class).to(RequestResultHandlerImp.class);
		bind(IJsonObjectGenerator.class).to(JsonObjectGeneratorImp.class);
	}
}
