/*
 * Base response handler with empty callbacks that captures its type argument T by reflection, so
 * that HttpTemplate can parse the JSON result into getEntityClass().
 */
package com.telmevia.adas.net.client;

import com.telmevia.adas.net.http.ResponseError;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public abstract class DefaultResponseHandle<T> implements IResponseHandle<T> {
    private Class<T> entityClass;

    @SuppressWarnings("unchecked")
	public DefaultResponseHandle(){
		// Works only when the direct superclass is parameterized with a plain class, as in new
		// DefaultResponseHandle<User>(){}. Otherwise one of the casts throws.
		ParameterizedType pt = (ParameterizedType)this.getClass().getGenericSuperclass();
		this.entityClass = (Class<T>)pt.getActualTypeArguments()[0];
	}

    @Override
    public void doOK(T entity) {

    }

    @Override
    public void doOK(List<T> entityList) throws Exception {

    }

    @Override
    public void doError(ResponseError error) {
    }

    @Override
    public void doProgress(long transferredBytes, long totalSize) {

    }

    @Override
    public void doProgressAli(long uploadedSize, long totalSize) {

    }

    public Class<T> getEntityClass() {
        return this.entityClass;
    }
}
