/*
 * Stand-in for xUtils' MultipartEntity: hands on to httpmime's multipart entity.
 */
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
