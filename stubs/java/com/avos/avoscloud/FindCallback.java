// Stands in for LeanCloud's SDK: result of AVQuery.findInBackground.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> objects, AVException e);
}
