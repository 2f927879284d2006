/*
 * Empty base for model classes; all behaviour is inherited from DataBasesSupport.
 */
package com.welronia.codebase.models;

import com.welronia.codebase.database.DataBasesSupport;

public class BaseModel extends DataBasesSupport {

}
