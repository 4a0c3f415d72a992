// Stand-in for ActiveAndroid's table base class (com.activeandroid.Model). The chat's tables extend
// it and describe their rows with @Table and @Column, which are kept at run time; the chat code here
// calls none of the base class's members, so it has none.
package com.activeandroid;

public abstract class Model {
}
