// TODO(views issue): stand-in for the table library.
package com.inqbarna.tablefixheaders.adapters;

public abstract class BaseTableAdapter {
}
