/*
 * Stand-in for the old JDK compiler entry point sun.tools.javac.Main, which later JDKs dropped.
 * It hands each compile on to the system Java compiler (javax.tools), so it needs a JDK at run time.
 */
package sun.tools.javac;

import java.io.OutputStream;
import java.io.PrintWriter;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public class Main {

    private final OutputStream out;
    private final String program;

    /** Compiler messages go to out; program names the compiler in them. */
    public Main(OutputStream out, String program) {
        this.out = out;
        this.program = program;
    }

    /** Compiles with the javac command-line arguments; true when it succeeded. */
    public boolean compile(String[] args) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            PrintWriter w = new PrintWriter(out, true);
            w.println(program + ": no Java compiler available (run on a JDK)");
            return false;
        }
        return compiler.run(null, out, out, args) == 0;
    }
}
