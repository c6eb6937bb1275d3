/*
 * Rewrites already-loaded classes at runtime: the class's own bytecode is read from its resource
 * into an ASM ClassReader, run through a caller-supplied visitor chain, and the bytes collected by
 * classWriter are passed to Instrumentation.redefineClasses. Since only classWriter's output is
 * used, the caller's classVisitor must end in that writer. A copy of each rewritten class is also
 * saved under EmonitorAgentContext.classPath.
 */
package weaver.emonitor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;

import weaver.emonitor.agent.EmonitorAgentContext;
import weaver.emonitor.asm.ClassReader;
import weaver.emonitor.asm.ClassVisitor;
import weaver.emonitor.asm.ClassWriter;
import weaver.emonitor.asm.Opcodes;
import weaver.emonitor.asm.util.CheckClassAdapter;
import weaver.emonitor.common.BootLogger;

public class EditClassesUtils {

	private static final BootLogger bootLogger = BootLogger
			.getLogger(EditClassesUtils.class.getName());

	private EditClassesUtils() {
	}

	public static boolean redefineClass(Instrumentation weaverInstrumentation, Class<?> claz, ClassWriter classWriter,
			ClassVisitor classVisitor) {
		try {
			ClassReader cr = getClassReader(claz);
			// EXPAND_FRAMES makes ASM hand stack map frames to the visitor in expanded form. If
			// getClassReader returned null, this call throws and the method returns false.
			cr.accept(classVisitor, ClassReader.EXPAND_FRAMES);
			byte[] code = classWriter.toByteArray();
		      FileOutputStream fos = null;
		      try {
		        // Files are named by simple name, so classes such as a.Foo and b.Foo both write
		        // Foo.class there.
		        fos = new FileOutputStream(new File(EmonitorAgentContext.classPath, claz.getSimpleName()
		            + ".class"));
		        fos.write(code, 0, code.length);
		      } catch (IOException e) {
		        // A failed save is only printed; the redefinition below still runs.
		        e.printStackTrace();
		      } finally {
		        if (fos != null) {
		          fos.flush();
		          fos.close();
		        }
		      }
			// Any failure here, such as a class the JVM refuses to redefine, is caught below and
			// reported as false.
			weaverInstrumentation.redefineClasses(new ClassDefinition(claz, code));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean visitorClass(Instrumentation weaverInstrumentation, Class<?> claz, ClassWriter classWriter,
			ClassVisitor classVisitor) {
		try {
			// CheckClassAdapter checks the calls made on classWriter, while the reader separately
			// drives classVisitor; the method reports only whether every step finished without an
			// exception.
			ClassVisitor cv = new CheckClassAdapter(classWriter);
			// The class is declared public, with java/lang/Object as its superclass.
			cv.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER, getPathName(claz), null, "java/lang/Object", null);
			ClassReader cr = getClassReader(claz);
			cr.accept(classVisitor, ClassReader.EXPAND_FRAMES);
			cv.visitEnd();
			classWriter.toByteArray();
		      return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getPathName(Class<?> claz){
		// Gives the JVM internal name, e.g. java.util.Map becomes java/util/Map.
		return claz.getName().replace(".", "/");
	}
	
	public static ClassReader getClassReader(Class<?> claz) {
		ClassReader reader = null;
		// Takes the text after the last dot, e.g. com.x.Outer$Inner becomes Outer$Inner, which
		// matches its .class file and resolves relative to the class's package.
		String className = claz.getName().substring(claz.getName().lastIndexOf('.') + 1);
		InputStream inputStream = null;
		try {
			inputStream = claz.getResourceAsStream(className
					+ ".class");
			reader = new ClassReader(inputStream);	
		} catch (Exception e) {
			// On failure the warning is logged and null is returned.
			bootLogger.warn("get class error",e);
		}finally{
			try {
				if(inputStream != null)
					inputStream.close();
			} catch (Exception e) {
			}
		}
		return reader;
	}
	
	  private static void writeClass(Class<?> claz, String path)
	  {
	    InputStream in = null;
	    FileOutputStream fos = null;
	    try
	    {
	      in = claz.getResourceAsStream(claz.getName().substring(claz.getName().lastIndexOf('.') + 1) + ".class");
	      fos = new FileOutputStream(new File(path, claz.getSimpleName() + ".class"));
	      // Copies the class's unmodified bytes to path in chunks of up to 1024 bytes.
	      byte[] bytes = new byte[1024];
	      int index;
	      while ((index = in.read(bytes)) != -1)
	      {
	        fos.write(bytes, 0, index);
	        fos.flush();
	      }
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      try
	      {
	        in.close();
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace();
	      }
	      try
	      {
	        if (fos != null)
	          fos.close();
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace();
	      }
	    }
	  }
	
}
