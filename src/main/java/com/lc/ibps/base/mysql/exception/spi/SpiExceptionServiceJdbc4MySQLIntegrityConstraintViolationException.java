/*
 * Turns a MySQL integrity-constraint exception from the JDBC driver into a localized message or,
 * in the doAnalysisWithState variants, into a pair of numeric state code and message. Every method
 * casts its argument to MySQLIntegrityConstraintViolationException and logs the driver error code
 * and SQL state at debug level. It then branches on whether that code is the duplicate-entry
 * error. Localized text comes from I18nUtil with keys of the form "state." plus a StateEnum code.
 * Any other error passes the driver's own message through.
 */
package com.lc.ibps.base.mysql.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.mysql.jdbc.MysqlErrorNumbers;
import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

/**
 * mysql中的 <code>{@link com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException}</code> 异常分析服务
 *
 */
public class SpiExceptionServiceJdbc4MySQLIntegrityConstraintViolationException extends AbstractSpiExceptionService {

    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServiceJdbc4MySQLIntegrityConstraintViolationException.class);

    /**
     * Names the exception type that every analysis method casts its argument to; an argument of
     * any other type makes those casts throw ClassCastException.
     */
    @Override
    public String getClassName() {
        return MySQLIntegrityConstraintViolationException.class.getName();
    }

    @Override
    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException)exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        // This overload does not look at which key was violated: any duplicate entry gets the
        // generic repeat message with the duplicate value appended.
        if(MysqlErrorNumbers.ER_DUP_ENTRY == errorCode){
            String error = cause.getMessage();
            // The pattern matches the first single-quoted run of digits, quotes included, so
            // "Duplicate entry '42' for key 'PRIMARY'" yields "'42'". A quoted key name, or a
            // non-numeric value such as 'abc', is never matched.
            String duplicateValue = ReUtil.get("'[\\d]*'", error, 0);
            message.append(I18nUtil.getMessage("state."+ StateEnum.EXCEPTION_SPI_EXCEPTION_REPEAT.getCode()))
                    .append(duplicateValue);
        }else{
            message.append(exception.getMessage());
        }
        return message.toString();
    }

    @Override
    public String doAnalysis(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException)throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        if(MysqlErrorNumbers.ER_DUP_ENTRY == errorCode){
            String forKey = "for key";
            String error = cause.getMessage();
            // Takes everything after the last "for key" plus the space after it, so "... for key
            // 'uk_code'" gives "'uk_code'" with its quotes kept.
            int idx = error.lastIndexOf(forKey);
            String keyName = error.substring(idx + forKey.length() + 1);
            String duplicateValue = ReUtil.get("'[\\d]*'", error, 0);
            // A primary-key clash reuses the generic repeat message. Any other unique key gets a
            // template filled with the key name and the duplicate value.
            if(keyName.contains("PRIMARY")){
                message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_EXCEPTION_REPEAT.getCode()))
                        .append(duplicateValue);
            }else{
                message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_EXCEPTION_REPEAT_KEY.getCode(),
                        new Object[]{keyName, duplicateValue}));
            }
        }else{
            message.append(throwable.getMessage());
        }
        return message.toString();
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Exception exception){
        StringBuilder message = new StringBuilder();
        MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException)exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        int code = 500;//默认的一个编码
        if(MysqlErrorNumbers.ER_DUP_ENTRY == errorCode){
            String error = cause.getMessage();
            String duplicateValue = ReUtil.get("'[\\d]*'", error, 0);
            // The state code also selects the message template, since the i18n key is "state."
            // plus this same code. Every duplicate, on the primary key or on another unique key,
            // is reported with this one code.
            code = StateEnum.EXCEPTION_SPI_EXCEPTION_REPEAT_PRIMARY.getCode();//数据库主键重复异常
            message.append(I18nUtil.getMessage("state."+ code, new Object[]{duplicateValue}));
        }else{
            message.append(exception.getMessage());
            // Any other constraint error keeps the driver text and is tagged with the
            // class-specific integrity-violation code.
            code = StateEnum.EXCEPTION_SPI_SERVICE_JDBC4_MYSQL_INTEGRITY_CONSTRAINT_VIOLATION_EXCEPTION.getCode();
        }
        return Pair.of(code, message.toString());
    }

    /**
     * Same logic as the Exception overload above, differing only in parameter type, so here too
     * the key name is not read, unlike in doAnalysis(Throwable).
     */
    @Override
    public Pair<Integer, String> doAnalysisWithState(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException)throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        int code = 500;//默认的一个编码
        if(MysqlErrorNumbers.ER_DUP_ENTRY == errorCode){
            String error = cause.getMessage();
            String duplicateValue = ReUtil.get("'[\\d]*'", error, 0);
            code = StateEnum.EXCEPTION_SPI_EXCEPTION_REPEAT_PRIMARY.getCode();//数据库主键重复异常
            message.append(I18nUtil.getMessage("state."+ code, new Object[]{duplicateValue}));
        }else{
            message.append(throwable.getMessage());
            code = StateEnum.EXCEPTION_SPI_SERVICE_JDBC4_MYSQL_INTEGRITY_CONSTRAINT_VIOLATION_EXCEPTION.getCode();
        }
        return Pair.of(code, message.toString());
    }
}
