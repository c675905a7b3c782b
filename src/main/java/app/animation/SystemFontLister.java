/*
 * Gathers TrueType and OpenType font files from four fixed system font directories, exposed as a
 * no-argument function through the shared INSTANCE. invoke first joins each directory's listing in
 * the fixed directory order. It then keeps only regular files whose extension after the last dot
 * is ttf or otf in any case and returns them as a new list.
 */
package app.animation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class SystemFontLister extends Lambda implements Function0 {
    public static final SystemFontLister INSTANCE = new SystemFontLister(0);

    /**
     * The arity of 0 matches Function0, and INSTANCE is built with it.
     */
    public SystemFontLister(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        Iterable fontDirs = CollectionsKt.listOf((Object[]) new File[]{new File("/system/fonts"), new File("/product/fonts"), new File("/system/product/fonts"), new File("/vendor/fonts")});
        ArrayList allFiles = new ArrayList();
        Iterator it = fontDirs.iterator();
        while (true) {
            if (it.hasNext()) {
                // listFiles returns null for a directory that is missing or unreadable, so such a
                // directory adds nothing instead of failing the call.
                File[] files = ((File) it.next()).listFiles();
                List fileList = files != null ? ArraysKt.asList(files) : null;
                if (fileList == null) {
                    fileList = CollectionsKt.emptyList();
                }
                CollectionsKt.addAll(allFiles, fileList);
            } else {
                // Keep only TrueType and OpenType font files
                ArrayList fontFiles = new ArrayList();
                for (Object next : allFiles) {
                    File file = (File) next;
                    if (file.isFile()) {
                        String name = file.getName();
                        // A name with no dot gets the default and is skipped, while "Font.TTF"
                        // passes because the match ignores case.
                        if (StringsKt.substringAfterLast(name, '.', "").equalsIgnoreCase("ttf")) {
                            fontFiles.add(next);
                        } else {
                            String otherName = file.getName();
                            if (StringsKt.substringAfterLast(otherName, '.', "").equalsIgnoreCase("otf")) {
                                fontFiles.add(next);
                            }
                        }
                    }
                }
                return fontFiles;
            }
        }
    }
}
