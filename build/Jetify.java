/*
 * Rewrites each file named after the folder argument, one file at a time, and then swaps the
 * result in for the input. args[0] is the folder and args[1] onward are file names inside it. With
 * only the folder, or with no arguments at all, the loop never runs and nothing is touched.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rewrites the named support-library AARs of a folder to androidx, in place. */
public class Jetify {
    public static void main(String[] args) throws Exception {
        // One processor, built from the default config, serves every file in the loop.
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        for (int i = 1; i < args.length; i++) {
            File in = new File(args[0], args[i]);
            // The output goes beside the input under a "jetified-" prefix; for example,
            // folder/x.aar is written as folder/jetified-x.aar until the swap below.
            File out = new File(args[0], "jetified-" + args[i]);
            Set<FileMapping> files = new HashSet<>();
            files.add(new FileMapping(in, out));
            processor.transform2(files, true, false);
            // If the delete fails, the jetified copy is left beside the original. If the rename
            // fails after the delete, only the jetified-named copy remains. Either way the run
            // stops at this file.
            if (!in.delete() || !out.renameTo(in)) throw new IllegalStateException("can't replace " + in);
        }
    }
}
