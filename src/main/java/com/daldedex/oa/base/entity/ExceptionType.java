/*
 * Lists the error categories a failed request or response can be reported with, from a missing
 * network and timeouts to server return codes and JSON format errors.
 */
package com.daldedex.oa.base.entity;

public enum ExceptionType {

    /*
     * 没有网络
     */
    NO_NETWORK_FOUND,
    /*
     * 连接超时
     */
    CONNECT_TIME_OUT,
    /*
     * Socket连接超时
     */
    SOCKET_TIME_OUT,
    /*
     * 连接错误
     */
    CONNECT_ERROR,

    MALFORMED_URL_ERROR,
    /*
     * 编码不支持
     */
    UNSUPPORTED_ENCODING_ERROR,
    /*
     * 读写数据错误
     */
    DATA_IO_ERROR,

    OTHER_ERROR,
    /*
     * 服务端返回错误
     */
    SERVER_RETURN_CODE,
    /*
     * 数据转换错误
     */
    DATA_CANT_FORMAT,
    /*
     * JSON格式错误
     */
    JSON_ERROR;

}
