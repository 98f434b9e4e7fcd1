/*
 * Stores one uploaded file under the "file" key, which PushObject reads to build an image URL.
 */
package com.beldero.elseplatform.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("ImageFile")
public class ImageFile extends ParseObject{

    public void setFile (ParseFile imageFile) {
        put("file", imageFile);

    }
}
