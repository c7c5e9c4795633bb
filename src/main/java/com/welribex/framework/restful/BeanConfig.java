/*
 * Declares the Spring beans the REST layer relies on: the handler registry that handlers register
 * into, a bean-validation validator that Spring injects into handlers' Validator fields, the URL
 * ruler, the request dispatcher and a configurator.
 */
package com.welribex.framework.restful;

import com.welribex.framework.rest.Configurator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

@Configuration("fw.restfulBeanConfig")
public class BeanConfig {
	@Bean
	public RestfulRequestHandlerRegistry restfulRequestHandlerRegistry() {
		return new RestfulRequestHandlerRegistry();

	}

	@Bean
	public LocalValidatorFactoryBean validator() {
		return new LocalValidatorFactoryBean();
	}

	@Bean
	public RestfulUrlRuler restfulUrlRuler() {
		return new RestfulUrlRuler();
	}

	@Bean
	public RestfulRequestDispatcher restfulRequestDispatcher() {
		return new RestfulRequestDispatcher();
	}

	@Bean
	public Configurator configurator() {
		return new Configurator();
	}

}
