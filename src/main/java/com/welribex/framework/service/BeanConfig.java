/*
 * Empty Spring configuration class registered under an explicit bean name; marked deprecated.
 */
package com.welribex.framework.service;

import org.springframework.context.annotation.Configuration;

@Configuration("fw.service.BeanConfig")
@Deprecated
public class BeanConfig {
}
