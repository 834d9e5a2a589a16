package com.welravel.unityplugin;

/**
 * Filled by FirebaseMessagingPlugin.getNextMessage. Unity implements it on its C# side.
 */
public interface FillMessage
{
  void setBody(String body);
  void setTitle(String title);
  void setData(String key, String value);
}
