/*
 * The staged build: the first commit's source files come into the build as they compile. The pom's
 * property staged.out lists, one path a line relative to src/main/java, the files not yet in it.
 * This copies every other file of src/main/java to target/staged-src and makes that folder, with
 * the generated library R classes and the stand-ins of stubs/src/main/java, the compile source
 * roots of kotlinc and javac.
 * -Dstaged.all=true compiles every file regardless of the list, -Dstaged.all=java every Java file
 * (the listed Kotlin files stay out): a look at what the whole tree still lacks.
 * Runs in generate-sources through gmavenplus (bindings: project, log).
 */
File src = new File(project.basedir, 'src/main/java')
File staged = new File(project.build.directory, 'staged-src')
Set<String> out = project.properties['staged.out'].readLines()*.trim().findAll { it } as Set
String all = session.userProperties['staged.all']
if (all == 'true') out.clear()
if (all == 'java') out.removeAll { it.endsWith('.java') }

Set<String> kept = [] as Set
src.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
    String rel = src.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (rel in out) return
    kept << rel
    File to = new File(staged, rel)
    if (!to.exists() || to.lastModified() != f.lastModified() || to.length() != f.length()) {
        to.parentFile.mkdirs()
        to.bytes = f.bytes
        to.lastModified = f.lastModified()
    }
}
if (staged.exists()) {
    staged.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        String rel = staged.toPath().relativize(f.toPath()).toString().replace('\\', '/')
        if (!(rel in kept)) f.delete()
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(staged.absolutePath)
File generatedR = new File(project.build.directory, 'generated-sources/r')
if (generatedR.exists()) project.addCompileSourceRoot(generatedR.absolutePath)
// stand-ins for outside code that can't be had (see README, stubs/)
File stubs = new File(project.basedir, 'stubs/src/main/java')
if (stubs.exists()) project.addCompileSourceRoot(stubs.absolutePath)
log.info("Staged build: ${kept.size()} files in, ${out.size()} not yet in the build")
