package com.welribex.framework.rest;

/**
 * The RESTful layer's configurator bean, declared by restful/BeanConfig.
 */
public class Configurator {
}
