// resources.groovy - run by gmavenplus in generate-sources (bindings: project, log).
// Builds the Android resource table with Debian's aapt v1:
//  1. copies src/main/res and every target/aars/*/res into target/res-work/, rewriting what aapt v1
//     cannot read (macros, <id>, fraction dimens, framework names newer than framework-res.apk, bad folders);
//  2. pins every id of the hand-written R.java files via a generated public.xml (+ placeholders for
//     names no res dir defines), with attr and anim exchanged because aapt v1 wants attr as type 0x01;
//  3. links target/resources/resources.ap_, swaps type ids 0x01/0x04 back inside it, and fails if
//     any pinned id differs from the final table;
//  4. writes R.java for every AAR package lacking a hand-written one (target/generated-sources/r)
//     and Robolectric's target/classes/com/android/tools/test_config.properties.
// Skipped when the fingerprint of its inputs is unchanged and the outputs exist.

import groovy.transform.Field
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Element
import org.w3c.dom.Node

@Field final String FW_APK = '/usr/share/android-framework-res/framework-res.apk'
@Field final String ANDROID_NS = 'http://schemas.android.com/apk/res/android'
@Field final String APP_PKG = 'com.solsanor.onesafe'
@Field final String MIN_SDK = '21', TARGET_SDK = '34'   // inserted by aapt only if the manifest lacks <uses-sdk> values
// R.java type ids; attr (0x04) and anim (0x01) are exchanged while aapt links.
@Field final Map<String, Integer> TYPE_IDS = [anim: 0x01, array: 0x03, attr: 0x04, bool: 0x05, color: 0x06, dimen: 0x07,
        drawable: 0x08, font: 0x09, id: 0x0a, integer: 0x0b, interpolator: 0x0c, layout: 0x0d, menu: 0x0f,
        mipmap: 0x10, plurals: 0x11, string: 0x13, style: 0x14, xml: 0x16]
@Field Set<String> fwPublic = [] as Set, fwAll = [] as Set   // "type/name" of framework-res.apk
@Field Map<String, String> macros = [:]
@Field Map<String, Set<String>> defined = [:].withDefault { [] as Set }  // type -> names defined in res dirs
@Field Set<String> usedIds = new TreeSet<>()
@Field def dbf = DocumentBuilderFactory.newInstance().tap { namespaceAware = true }
@Field def tf = TransformerFactory.newInstance()

File base = project.basedir
File target = new File(project.build.directory)
File appRes = new File(base, 'src/main/res'), manifest = new File(base, 'src/main/AndroidManifest.xml')
File assets = new File(base, 'src/main/assets'), javaDir = new File(base, 'src/main/java')
File aars = new File(target, 'aars'), work = new File(target, 'res-work'), outDir = new File(target, 'resources')
File apk = new File(outDir, 'resources.ap_'), genR = new File(target, 'generated-sources/r')
File testConfig = new File(target, 'classes/com/android/tools/test_config.properties')
File stamp = new File(outDir, 'inputs.sha256')
project.addCompileSourceRoot(genR.path)

List<File> rJavas = javaDir.exists() ? files(javaDir).findAll { it.name == 'R.java' } : []
List<File> aarDirs = (aars.listFiles() ?: []).findAll { it.directory }.sort { it.name }

// ---- 7. fingerprint ------------------------------------------------------------------------------
def fpInputs = [new File(base, 'build-tools/resources.groovy'), manifest] + files(appRes) + files(assets) + rJavas +
        aarDirs.collectMany { d -> ['R.txt', 'AndroidManifest.xml'].collect { new File(d, it) } }
String fingerprint = sha256(fpInputs.collect { "${it.path} ${it.length()} ${it.lastModified()}" }.join('\n'))
if (stamp.exists() && stamp.text == fingerprint && apk.exists() && testConfig.exists() && genR.exists()) {
    log.info("resources: up to date ($apk)")
    return
}
if (!manifest.exists()) throw new IllegalStateException("resources: missing $manifest")

// ---- framework names (cached) ----------------------------------------------------------------------
outDir.mkdirs()
File fwCache = new File(outDir, 'framework-names.txt')
if (!fwCache.exists() || fwCache.lastModified() < new File(FW_APK).lastModified()) {
    def names = (aapt('dump', 'resources', FW_APK) =~ /spec resource 0x\w+ android:([\w-]+\/[\w.]+): flags=0x(\w+)/)
            .collect { "${it[1]} ${(Long.parseLong(it[2], 16) & 0x40000000L) ? 'public' : 'private'}" }
    fwCache.text = names.join('\n') + '\n'
}
fwCache.eachLine { String l -> def (n, vis) = l.split(' '); fwAll << n; if (vis == 'public') fwPublic << n }

// ---- 1. copy + rewrite resource dirs ------------------------------------------------------------
List<File> srcDirs = (appRes.exists() ? [appRes] : []) + aarDirs.collect { new File(it, 'res') }.findAll { it.directory }
work.deleteDir()
srcDirs.each { d -> files(d).findAll { it.name.endsWith('.xml') && it.parentFile.name.startsWith('values') && it.text.contains('<macro') }
        .each { f -> elements(dbf.newDocumentBuilder().parse(f).documentElement).findAll { it.tagName == 'macro' }
                .each { macros.putIfAbsent(it.getAttribute('name'), it.textContent.trim()) } } }
Set<String> badFolders = invalidFolders(srcDirs.collectMany { (it.listFiles() ?: []).findAll { it.directory }*.name } as Set, manifest, work)
if (badFolders) log.warn("resources: dropping folders aapt v1 cannot parse: $badFolders")

File appWork = new File(work, '0')
List<File> workDirs = [appWork]
srcDirs.each { File src ->
    File dst = src == appRes ? appWork : new File(work, "${workDirs.size()}")
    if (dst != appWork) workDirs << dst
    dst.mkdirs()
    (src.listFiles() ?: []).findAll { it.directory && !(it.name in badFolders) }.each { folder ->
        String type = folder.name.split('-')[0]
        (folder.listFiles() ?: []).findAll { it.file }.each { f ->
            File out = new File(dst, "$folder.name/$f.name")
            out.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) rewriteXml(f, out, type == 'values')
            else Files.copy(f.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING)
            if (type != 'values') defined[type] << f.name.substring(0, f.name.indexOf('.') < 0 ? f.name.length() : f.name.indexOf('.'))
        }
    }
}
appWork.mkdirs()
log.info("resources: rewrote ${srcDirs.size()} res dirs into $work (${macros.size()} macros inlined)")

// ---- 2. pins from R.java -> public.xml + placeholders --------------------------------------------
Map<String, Map<String, Integer>> pins = [:].withDefault { [:] }    // type -> R name -> id
Set<String> rPackages = [] as Set
rJavas.each { f ->
    String cls = null
    f.eachLine { line ->
        def m = line =~ /^\s*package\s+([\w.]+)\s*;/
        if (m) rPackages << m[0][1]
        m = line =~ /\bpublic\s+(?:static\s+final|final\s+static)\s+class\s+(\w+)/
        if (m) cls = m[0][1]
        m = line =~ /^\s*public\s+static\s+(?:final\s+)?int\s+(\w+)\s*=\s*(\w+)\s*;/
        if (m && cls && cls != 'styleable') {
            int id = Integer.decode(m[0][2])
            def old = pins[cls].put(m[0][1], id)
            if (old != null && old != id) throw new IllegalStateException("resources: $cls/${m[0][1]} pinned to both $old and $id ($f)")
            if (!TYPE_IDS.containsKey(cls) || (id >>> 16) != (0x7f00 | TYPE_IDS[cls]))
                throw new IllegalStateException("resources: unexpected id ${hex(id)} for $cls/${m[0][1]} in $f")
        }
    }
}
File gen = new File(work, 'gen')
workDirs << gen
String ttf = ['/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf', '/usr/share/fonts'].collect { new File(it) }
        .collectMany { it.directory ? files(it) : [it] }.find { it.file && it.name.endsWith('.ttf') }?.path
def pub = new StringBuilder(), values = new StringBuilder()
Set<String> skipped = [] as Set
pins.each { type, byName ->
    Map<String, String> real = defined[type].collectEntries { [(norm(it)): it] }
    byName.each { rName, id ->
        String name = defined[type].contains(rName) ? rName : real[rName]   // R names have '_' for '.'
        if (name == null && type != 'id') {
            if (type == 'font' && !ttf) { skipped << "font/$rName"; return }
            placeholder(gen, type, rName, values, ttf)
        }
        name = name ?: rName
        if (type == 'id') usedIds << rName
        pub << "  <public type=\"$type\" name=\"$name\" id=\"${hex(aaptId(id))}\"/>\n"
    }
}
if (skipped) log.warn("resources: no .ttf on this machine, font ids NOT pinned: $skipped")
write(new File(appWork, 'values/public.xml'), "<resources>\n$pub</resources>\n")
write(new File(gen, 'values/placeholders.xml'), "<resources>\n$values</resources>\n")
write(new File(gen, 'values/ids.xml'), "<resources>\n${usedIds.collect { "  <item type=\"id\" name=\"$it\"/>\n" }.join()}</resources>\n")
log.info("resources: pinned ${pins.values().sum { it.size() } ?: 0} ids from ${rJavas.size()} R.java files")

// ---- 4. link --------------------------------------------------------------------------------------
def cmd = ['package', '-f', '--auto-add-overlay', '--no-version-vectors', '--min-sdk-version', MIN_SDK,
        '--target-sdk-version', TARGET_SDK, '-M', manifest.path, '-I', FW_APK]
workDirs.each { cmd += ['-S', it.path] }
if (assets.directory) cmd += ['-A', assets.path]
apk.delete()
aapt(*(cmd + ['-F', apk.path]))

// ---- 3. swap attr/anim type ids back, then check pins ---------------------------------------------
swapApk(apk)
Map<String, Map<String, Integer>> table = [:].withDefault { [:] }   // type -> normalized name -> id
(aapt('dump', 'resources', apk.path) =~ /spec resource 0x(\w+) [\w.]+:([\w-]+)\/([\w.]+):/).each {
    table[it[2]][norm(it[3])] = Integer.parseUnsignedInt(it[1], 16)
}
def bad = pins.collectMany { type, byName -> byName.findAll { n, id -> !("$type/$n" in skipped) && table[type][n] != id }
        .collect { n, id -> "$type/$n: R.java ${hex(id)}, table ${table[type][n] != null ? hex(table[type][n]) : 'missing'}" } }
if (bad) throw new IllegalStateException("resources: ${bad.size()} pinned ids differ from the linked table:\n  " + bad.take(50).join('\n  '))
log.info("resources: linked $apk, attr/anim type ids swapped, all pinned ids verified")

// ---- 5. R classes for AAR packages ----------------------------------------------------------------
genR.deleteDir()
Map<String, List<File>> byPkg = aarDirs.findAll { new File(it, 'R.txt').exists() && new File(it, 'AndroidManifest.xml').exists() }
        .groupBy { ((new File(it, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)[0][1]) }
Set<String> missing = new TreeSet<>()
byPkg.findAll { pkg, dirs -> !(pkg in rPackages) && pkg != APP_PKG }.each { pkg, dirs ->
    Map<String, Map<String, String>> fields = new TreeMap<>().withDefault { new TreeMap<>() }
    dirs.each { d ->
        List<String> lines = new File(d, 'R.txt').readLines()
        lines.eachWithIndex { line, i ->
            def p = line.split(' ', 4)
            if (p.length < 4) return
            if (p[0] == 'int' && p[1] != 'styleable') {
                Integer v = table[p[1]][p[2]]
                if (v == null) missing << "${p[1]}/${p[2]}"
                fields[p[1]][p[2]] = "int ${p[2]} = ${hex(v ?: 0)}"
            } else if (p[0] == 'int[]') {
                List<String> arr = (p[3].replaceAll(/[{}\s]/, '').split(',') as List).findAll()
                List<List> attrs = []   // [index field name, id]
                for (int j = i + 1; j < lines.size() && lines[j].startsWith("int styleable ${p[2]}_"); j++) {
                    def q = lines[j].split(' ')
                    String attr = q[2].substring(p[2].length() + 1)
                    Integer v = attr.startsWith('android_') ? Integer.decode(arr[q[3] as int]) : table.attr[attr]
                    if (v == null) missing << "attr/$attr"
                    attrs << [q[2], v ?: 0]
                }
                attrs.sort { it[1] }
                fields.styleable[p[2]] = "int[] ${p[2]} = { ${attrs.collect { hex(it[1]) }.join(', ')} }"
                attrs.eachWithIndex { a, k -> fields.styleable[a[0]] = "int ${a[0]} = $k" }
            }
        }
    }
    def src = new StringBuilder("// Generated by build-tools/resources.groovy from the AAR R.txt and the linked table.\npackage $pkg;\n\npublic final class R {\n    private R() {}\n")
    fields.each { type, fs -> src << "\n    public static final class $type {\n        private $type() {}\n" << fs.values().collect { "        public static $it;\n" }.join() << "    }\n" }
    write(new File(genR, pkg.replace('.', '/') + '/R.java'), src.append('}\n').toString())
}
if (missing) log.warn("resources: ${missing.size()} AAR R.txt names absent from the linked table, generated as 0: ${missing.take(20)}")
log.info("resources: generated R classes for ${genR.exists() ? files(genR).size() : 0} library packages in $genR")

// ---- 6. Robolectric config ------------------------------------------------------------------------
write(testConfig, """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${assets.absolutePath}
android_custom_package=$APP_PKG
""")
stamp.text = fingerprint

// =====================================================================================================

List<File> files(File dir) {
    def out = []
    if (dir.directory) dir.eachFileRecurse(groovy.io.FileType.FILES) { out << it }
    out.sort { it.path }
}

String sha256(String s) { MessageDigest.getInstance('SHA-256').digest(s.bytes).encodeHex().toString() }
String hex(int v) { String.format('0x%08x', v) }
String norm(String name) { name.replaceAll(/[.:-]/, '_') }
int aaptId(int id) { swapId(id) }   // R.java id -> id while aapt links (attr 0x01, anim 0x04)
int swapId(int v) { int t = v >>> 16; t == 0x7f01 ? (v & 0xffff) | 0x7f040000 : t == 0x7f04 ? (v & 0xffff) | 0x7f010000 : v }
void write(File f, String text) { f.parentFile.mkdirs(); f.setText(text, 'UTF-8') }
List<Element> elements(Node n) { (0..<n.childNodes.length).collect { n.childNodes.item(it) }.findAll { it instanceof Element } }

String aapt(String... args) {
    def p = (['aapt'] + args.toList()).execute()
    def out = new StringBuilder(), err = new StringBuilder()
    p.waitForProcessOutput(out, err)
    if (p.exitValue() != 0) throw new IllegalStateException("aapt ${args[0]} failed (exit ${p.exitValue()}):\n$err")
    out.toString()
}

// Folder names aapt v1 rejects: link one probe dir holding an empty values-<qualifiers> for each.
Set<String> invalidFolders(Set<String> folders, File manifest, File work) {
    Closure<String> probeName = { String f -> 'values' + (f.contains('-') ? f.substring(f.indexOf('-')) : '') }
    File probe = new File(work, 'probe')
    folders.collect(probeName).unique().each { write(new File(probe, "res/$it/v.xml"), '<resources/>') }
    def p = ['aapt', 'package', '-f', '-M', manifest.path, '-I', FW_APK, '-S', "$probe/res", '-F', "$probe/p.ap_"].execute()
    def err = new StringBuilder()
    p.waitForProcessOutput(new StringBuilder(), err)
    probe.deleteDir()
    Set<String> bad = (err =~ /invalid resource directory name: \S+ (\S+)/).collect { it[1] } as Set
    folders.findAll { probeName(it) in bad } as Set
}

// Is "@android:type/name", "?android:attr/name", "?android:name" (or @*android:) missing from framework-res?
boolean missingFw(String v) {
    def m = v.trim() =~ /^([@?])(\*?)android:(?:([\w-]+)\/)?([\w.]+)$/
    if (!m) return false
    String type = m[0][3] ?: 'attr'
    !((m[0][2] ? fwAll : fwPublic).contains("$type/${m[0][4]}".toString()))
}

String inlineMacro(String v) {
    for (int i = 0; i < 10 && v.trim().startsWith('@macro/'); i++) {
        String m = macros[v.trim().substring(7)]
        if (m == null) throw new IllegalStateException("resources: undefined macro $v")
        v = m
    }
    v
}

void noteIds(String v) { def m = v.trim() =~ /^@\+?id\/([\w.]+)$/; if (m) usedIds << m[0][1] }

void rewriteXml(File src, File out, boolean isValues) {
    def doc = dbf.newDocumentBuilder().parse(src)
    if (isValues) rewriteValues(doc.documentElement) else rewriteElement(doc.documentElement)
    def t = tf.newTransformer()
    out.withOutputStream { t.transform(new DOMSource(doc), new StreamResult(it)) }
}

// Layouts, drawables, colors, ...: drop android: attributes/values unknown to framework-res, inline macros.
void rewriteElement(Element e) {
    def attrs = e.attributes
    (0..<attrs.length).collect { attrs.item(it) }.each { a ->
        String v = inlineMacro(a.value)
        boolean unknownName = a.namespaceURI == ANDROID_NS && !fwPublic.contains("attr/$a.localName".toString())
        if (unknownName || missingFw(v)) { e.removeAttributeNode(a); return }
        if (v != a.value) a.value = v
        noteIds(v)
    }
    (0..<e.childNodes.length).collect { e.childNodes.item(it) }.each { c ->
        if (c instanceof Element) rewriteElement(c)
        else if (c.nodeType == Node.TEXT_NODE && c.nodeValue.trim().startsWith('@')) { c.nodeValue = inlineMacro(c.nodeValue); noteIds(c.nodeValue) }
    }
}

// values*/: also macros, <id>, fraction dimens, format= on android attrs, and records what is defined.
void rewriteValues(Element root) {
    elements(root).each { e ->
        String tag = e.tagName, name = e.getAttribute('name')
        if (tag in ['macro', 'overlayable']) { root.removeChild(e); return }
        if (!dropFwRefs(e)) { root.removeChild(e); return }
        if (tag == 'id') {
            e = (Element) root.ownerDocument.renameNode(e, null, 'item')
            while (e.firstChild) e.removeChild(e.firstChild)
            e.setAttribute('type', 'id'); tag = 'item'
        } else if (tag == 'dimen' && e.textContent.trim().endsWith('%')) {
            e = (Element) root.ownerDocument.renameNode(e, null, 'item')
            e.setAttribute('type', 'dimen'); e.setAttribute('format', 'fraction'); tag = 'item'
        }
        String type = tag == 'item' ? e.getAttribute('type') : tag in ['string-array', 'integer-array'] ? 'array' : tag
        if (type == 'declare-styleable') {
            elements(e).findAll { it.tagName == 'attr' }.each { a ->
                if (a.getAttribute('name').startsWith('android:')) a.removeAttribute('format') else defined.attr << a.getAttribute('name')
            }
        } else if (name && !(tag in ['public', 'eat-comment', 'skip'])) defined[type] << name
        if (type == 'id') usedIds << name
    }
}

// Inside one value resource: inline macros, drop children/attributes naming framework resources that
// framework-res.apk lacks (other values naming them become @null). Returns false if e must go.
boolean dropFwRefs(Element e) {
    String name = e.getAttribute('name')
    if (name.startsWith('android:') && !fwPublic.contains("attr/${name.substring(8)}".toString())) return false
    if (e.hasAttribute('parent') && missingFw(e.getAttribute('parent'))) e.removeAttribute('parent')
    for (Node c : (0..<e.childNodes.length).collect { e.childNodes.item(it) }) {
        if (c instanceof Element) { if (!dropFwRefs(c)) e.removeChild(c) }
        else if (c.nodeType == Node.TEXT_NODE && c.nodeValue.trim().matches(/^[@?].*/)) {
            c.nodeValue = inlineMacro(c.nodeValue)
            if (missingFw(c.nodeValue) && (e.parentNode as Element).tagName == 'style') return false
            if (missingFw(c.nodeValue)) c.nodeValue = '@null'
            noteIds(c.nodeValue)
        }
    }
    true
}

void placeholder(File gen, String type, String name, StringBuilder values, String ttf) {
    String ns = 'xmlns:android="http://schemas.android.com/apk/res/android"'
    Map<String, String> xmlFile = [layout: "<FrameLayout $ns android:layout_width=\"match_parent\" android:layout_height=\"match_parent\"/>",
            drawable: "<color $ns android:color=\"#00000000\"/>", mipmap: "<color $ns android:color=\"#00000000\"/>",
            anim: "<set $ns/>", interpolator: "<linearInterpolator $ns/>", menu: "<menu $ns/>", xml: '<placeholder/>']
    Map<String, String> value = [string: "<string name=\"$name\">${name.replace('_', ' ')}</string>", color: "<color name=\"$name\">#888888</color>",
            dimen: "<dimen name=\"$name\">0dp</dimen>", bool: "<bool name=\"$name\">false</bool>", integer: "<integer name=\"$name\">0</integer>",
            array: "<string-array name=\"$name\"><item>$name</item></string-array>",
            plurals: "<plurals name=\"$name\"><item quantity=\"other\">$name</item></plurals>",
            style: "<style name=\"$name\" parent=\"@android:style/Theme.Material.Light.NoActionBar\"/>",
            attr: "<attr name=\"$name\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>"]
    if (type == 'font') Files.copy(new File(ttf).toPath(), new File(gen, "font/${name}.ttf").tap { parentFile.mkdirs() }.toPath())
    else if (xmlFile[type]) write(new File(gen, "$type/${name}.xml"), xmlFile[type] + '\n')
    else if (value[type]) values << '  ' << value[type] << '\n'
    else throw new IllegalStateException("resources: no placeholder for $type/$name")
}

// ---- attr/anim swap inside the apk -------------------------------------------------------------------

void swapApk(File apk) {
    File tmp = new File(apk.path + '.tmp')
    new ZipFile(apk).withCloseable { zip ->
        tmp.withOutputStream { os ->
            def zos = new ZipOutputStream(os)
            zip.entries().toList().each { ZipEntry e ->
                byte[] data = zip.getInputStream(e).bytes
                if (e.name == 'resources.arsc') swapArsc(data)
                else if (e.name.endsWith('.xml') && data.length > 8 && data[0] == 3 && data[1] == 0) swapXml(data)
                def ne = new ZipEntry(e.name)
                if (e.name == 'resources.arsc' || e.method == ZipEntry.STORED) {
                    def crc = new CRC32(); crc.update(data)
                    ne.method = ZipEntry.STORED; ne.size = data.length; ne.compressedSize = data.length; ne.crc = crc.value
                }
                zos.putNextEntry(ne); zos.write(data); zos.closeEntry()
            }
            zos.finish()
        }
    }
    Files.move(tmp.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING)
}

ByteBuffer le(byte[] b) { ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN) }

void swapInt(ByteBuffer b, int pos) { b.putInt(pos, swapId(b.getInt(pos))) }

// Res_value at pos: size(2) res0(1) dataType(1) data(4); reference/attribute (incl. dynamic) types.
void swapValue(ByteBuffer b, int pos) { if ((b.get(pos + 3) & 0xff) in [0x01, 0x02, 0x07, 0x08]) swapInt(b, pos + 4) }

void swapArsc(byte[] data) {
    def b = le(data)
    int pos = b.getShort(2) & 0xffff
    while (pos < data.length) {
        int type = b.getShort(pos) & 0xffff, hdr = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4)
        if (type == 0x0200 && b.getInt(pos + 8) == 0x7f) swapPackage(b, pos, hdr, size)
        pos += size
    }
}

void swapPackage(ByteBuffer b, int pkg, int pkgHdr, int pkgSize) {
    // type name pool: exchange strings #0 ("attr") and #3 ("anim"), same length
    int pool = pkg + b.getInt(pkg + 8 + 4 + 256)
    boolean utf8 = (b.getInt(pool + 16) & 0x100) != 0
    int strings = pool + b.getInt(pool + 20), s0 = strings + b.getInt(pool + 28), s3 = strings + b.getInt(pool + 28 + 12)
    int len = utf8 ? 4 : 8, skip = 2
    byte[] a = new byte[len], c = new byte[len]
    b.get(s0 + skip, a); b.get(s3 + skip, c)
    String an = new String(a, utf8 ? 'UTF-8' : 'UTF-16LE'), cn = new String(c, utf8 ? 'UTF-8' : 'UTF-16LE')
    if (an != 'attr' || cn != 'anim') throw new IllegalStateException("resources: type 1/4 are '$an'/'$cn', expected attr/anim")
    b.put(s0 + skip, c); b.put(s3 + skip, a)
    int pos = pkg + pkgHdr
    while (pos < pkg + pkgSize) {
        int type = b.getShort(pos) & 0xffff, hdr = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4)
        if (type == 0x0202 || type == 0x0201) {   // typeSpec / type: id byte at +8
            int id = b.get(pos + 8) & 0xff
            if (id == 1 || id == 4) b.put(pos + 8, (byte) (5 - id))
        }
        if (type == 0x0201) {
            if ((b.get(pos + 9) & 0x01) != 0) throw new IllegalStateException('resources: sparse type chunks unsupported')
            int count = b.getInt(pos + 12), entries = pos + b.getInt(pos + 16)
            for (int i = 0; i < count; i++) {
                int off = b.getInt(pos + hdr + 4 * i)
                if (off == -1) continue
                int e = entries + off, eSize = b.getShort(e) & 0xffff
                if ((b.getShort(e + 2) & 0x0001) == 0) { swapValue(b, e + eSize); continue }
                swapInt(b, e + 8)                          // bag parent
                int n = b.getInt(e + 12), m = e + eSize
                for (int k = 0; k < n; k++, m += 12) { swapInt(b, m); swapValue(b, m + 4) }   // key, value
            }
        }
        pos += size
    }
}

void swapXml(byte[] data) {
    def b = le(data)
    int pos = b.getShort(2) & 0xffff
    while (pos < data.length) {
        int type = b.getShort(pos) & 0xffff, hdr = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4)
        if (type == 0x0180) for (int p = pos + hdr; p < pos + size; p += 4) swapInt(b, p)   // resource map
        else if (type == 0x0102) {                                                          // start element
            int ext = pos + hdr, start = b.getShort(ext + 8) & 0xffff, asz = b.getShort(ext + 10) & 0xffff, n = b.getShort(ext + 12) & 0xffff
            for (int i = 0; i < n; i++) swapValue(b, ext + start + i * asz + 12)
        } else if (type == 0x0104) swapValue(b, pos + hdr + 4)                              // CDATA
        pos += size
    }
}
