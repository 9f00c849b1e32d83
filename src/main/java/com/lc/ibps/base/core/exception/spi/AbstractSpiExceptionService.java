package com.lc.ibps.base.core.exception.spi;

import org.springframework.data.util.Pair;

/**
 * Exception analysis service, loaded by the host through {@link java.util.ServiceLoader} and
 * picked by the class name of the thrown exception.
 */
public abstract class AbstractSpiExceptionService {

    /**
     * Name of the exception class this service analyses.
     */
    public abstract String getClassName();

    public abstract String doAnalysis(Exception exception);

    public abstract String doAnalysis(Throwable throwable);

    /**
     * @return the state code and the message
     */
    public abstract Pair<Integer, String> doAnalysisWithState(Exception exception);

    public abstract Pair<Integer, String> doAnalysisWithState(Throwable throwable);
}
