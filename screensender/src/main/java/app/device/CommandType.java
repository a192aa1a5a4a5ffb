/*
 * Names the commands sent over the command channel; the wire text is each constant's name(), so
 * renaming one changes the protocol.
 */
package app.device;

public enum CommandType {

    non,
    left_key,
    right_key,
    up_key,
    down_key,
    ok_key,
    menu_key,
    esc_key,

    heartbeat,

    error,


    connect,                //发起或请求连接
    cancel,                 //取消连接
    close,                  //终止通信
    accept,                 //同意连接
    refuse,                 //拒绝连接
    busy,                   //忙



}
