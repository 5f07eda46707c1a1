/*
 * Holds bytes in memory and hands them to the activation framework through the DataSource
 * interface. Bytes come from a constructor (raw array, string, file or stream), from setData, or
 * from writes to the stream that getOutputStream returns. getInputStream serves the array first
 * and the written bytes second. Content type falls back to application/octet-stream when none is
 * set.
 */
package com.calderen.mail.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource {
  private byte[] data = null;
  private String name = null;
  private String contentType = null;
  private ByteArrayOutputStream baos = null;
  
  /**
   * Name-only constructors leave data null, so bytes must arrive through setData or
   * getOutputStream before getInputStream can succeed.
   */
  public ByteArrayDataSource(String name) {
    this.name = name;
  }
  public ByteArrayDataSource(String name, String contentType) {
    this.name = name;
    this.contentType = contentType;
  }
  public ByteArrayDataSource(byte[] data, String name) {
    this.data = data;
    this.name = name;
  }
  public ByteArrayDataSource(byte[] data, String name, String contentType) {
    this.data = data;
    this.name = name;
    this.contentType = contentType;
  }
  /**
   * Accepts a String (encoded with the platform default charset), byte[], File or InputStream; any
   * other type, or a failed read, leaves data null.
   */
  public ByteArrayDataSource(Object data) {
    if(data instanceof String) {
      this.data = ((String)data).getBytes();
    }
    else if(data instanceof byte[]) this.data = (byte[])data;
    else if(data instanceof File) {
      try {
        this.data = Files.readAllBytes(((File)data).toPath());
      }
      catch(IOException ioe) { }
    }
    else if(data instanceof InputStream) {
      try {
        this.data = readAll((InputStream)data);
      }
      catch(IOException ioe) { }
    }
  }
  /**
   * Converts data the same way as the single-argument constructor; name and content type are set
   * even when no bytes could be read.
   */
  public ByteArrayDataSource(Object data, String name, String contentType) {
    if(data instanceof String) {
      this.data = ((String)data).getBytes();
    }
    else if(data instanceof byte[]) this.data = (byte[])data;
    else if(data instanceof File) {
      try {
        this.data = Files.readAllBytes(((File)data).toPath());
      }
      catch(IOException ioe) { }
    }
    else if(data instanceof InputStream) {
      try {
        this.data = readAll((InputStream)data);
      }
      catch(IOException ioe) { }
    }
    this.name = name;
    this.contentType = contentType;
  }
  
  /**
   * Reads to the end of the stream, since available() may count only part of it.
   */
  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    // Reads chunks until read returns -1; a 20000-byte stream arrives as 8192, 8192 and 3616
    // bytes.
    for(int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
    return out.toByteArray();
  }

  public InputStream getInputStream() throws IOException {
    // Once data is set, bytes written to the output stream are never returned here.
    if(data != null) return new ByteArrayInputStream(data);
    if(baos != null) return new ByteArrayInputStream(baos.toByteArray());
    else throw new IOException("No byte data set");
  }

  public OutputStream getOutputStream() throws IOException {
    // Each call replaces the buffer, which drops bytes written through an earlier stream.
    baos = new ByteArrayOutputStream();
    return baos;
  }

  public String getContentType() {
    if(contentType != null) return contentType;
    return "application/octet-stream";
  }

  public void setName(String name) { this.name = name; }
  public String getName() { return name; }
  public void setContentType(String contentType) { this.contentType = contentType; }
  public void setData(byte[] data) { this.data = data; }
  public byte[] getData()	{	return this.data; }  
}
