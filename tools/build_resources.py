#!/usr/bin/env python3
"""Build step (run by Maven): unpacks the AAR libraries, packages res/ and assets/ with aapt2 into
target/resources.ap_ with the ids of the three given R.java files, writes the R classes that the AAR
libraries read, and fails when a resource named in R.java got another id.
Usage: build_resources.py BASEDIR TARGET FRAMEWORK_RES_APK"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target, framework = sys.argv[1:4]
APP_PACKAGE = 'com.beldero.elseapp'
R_FILES = ['src/main/java/com/beldero/elseplatform/R.java', 'src/main/java/com/beldero/elseapp/R.java',
           'src/main/java/com/quickblox/q_municate_core/R.java']
LIBRARY_PACKAGES = ['se.emilsjolander.stickylistheaders', 'com.squareup.timessquare', 'com.fourmob.datetimepicker']
DOTTED = {'CalendarCell_CalendarDate': 'CalendarCell.CalendarDate', 'CalendarCell_DayHeader': 'CalendarCell.DayHeader'}


def run(*cmd):
    subprocess.run(cmd, check=True)


def unpack_aars():
    """classes.jar of each AAR into the class paths (androidx test AARs to the test one), res/ aside."""
    res_dirs = []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, 'classes' if not name.startswith('androidx') else 'test-aar-classes')
        os.makedirs(out, exist_ok=True)
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if 'classes.jar' in names:
                jar = os.path.join(target, 'aar-jars', name + '.jar')
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, 'wb') as f:
                    f.write(z.read('classes.jar'))
                with zipfile.ZipFile(jar) as j:
                    j.extractall(out, [n for n in j.namelist() if n.endswith('.class')])
            res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            if res and not name.startswith('androidx'):
                dest = os.path.join(target, 'aar-res', name)
                shutil.rmtree(dest, ignore_errors=True)
                z.extractall(dest, res)
                res_dirs.append(os.path.join(dest, 'res'))
                for values in glob.glob(os.path.join(dest, 'res', 'values*', '*.xml')):
                    text = open(values, encoding='utf-8').read()  # aapt2 takes no value in an id item
                    with open(values, 'w', encoding='utf-8') as f:
                        f.write(re.sub(r'(<item [^>]*type="id"[^>]*)>false</item>', r'\1/>', text))
    return res_dirs


def r_java_ids():
    ids = {}
    for path in R_FILES:
        kind = None
        for line in open(os.path.join(base, path), encoding='utf-8'):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
            if m and kind != 'styleable':
                name = DOTTED.get(m.group(1), m.group(1)) if kind == 'style' else m.group(1)
                ids[(kind, name)] = int(m.group(2), 0)
    return ids


def main():
    res_dirs = unpack_aars()
    ids = r_java_ids()
    stable = os.path.join(target, 'stable-ids.txt')
    with open(stable, 'w') as f:
        for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
            f.write('%s:%s/%s = 0x%08x\n' % (APP_PACKAGE, kind, name, value))
    compiled = os.path.join(target, 'aapt2')
    shutil.rmtree(compiled, ignore_errors=True)
    os.makedirs(compiled)
    libs = []
    for i, res in enumerate(res_dirs):
        out = os.path.join(compiled, 'lib%d.zip' % i)
        run('aapt2', 'compile', '--dir', res, '-o', out)
        libs.append(out)
    app = os.path.join(compiled, 'app.zip')
    run('aapt2', 'compile', '--dir', os.path.join(base, 'src/main/res'), '-o', app)
    java = os.path.join(target, 'aapt2-java')
    shutil.rmtree(java, ignore_errors=True)
    apk = os.path.join(target, 'resources.ap_')
    run('aapt2', 'link', '-o', apk, '-I', framework, '--manifest', os.path.join(base, 'src/main/AndroidManifest.xml'),
        '--stable-ids', stable, '-A', os.path.join(base, 'src/main/assets'), '--auto-add-overlay',
        '--java', java, '--extra-packages', ':'.join(LIBRARY_PACKAGES), *libs, '-R', app)
    gen = os.path.join(target, 'generated-sources', 'library-r')
    shutil.rmtree(gen, ignore_errors=True)
    for package in LIBRARY_PACKAGES:
        rel = package.replace('.', '/') + '/R.java'
        os.makedirs(os.path.dirname(os.path.join(gen, rel)))
        shutil.copy(os.path.join(java, rel), os.path.join(gen, rel))
    check(apk, ids)


def check(apk, ids):
    """Every resource in the apk that R.java names has R.java's id."""
    dump = subprocess.run(['aapt2', 'dump', 'resources', apk], capture_output=True, text=True, check=True).stdout
    wrong = []
    for m in re.finditer(r'resource (0x[0-9a-f]+) (\w+)/(\S+)', dump):
        key = (m.group(2), m.group(3))
        if key in ids and ids[key] != int(m.group(1), 16):
            wrong.append('%s/%s is %s, R.java says 0x%08x' % (key[0], key[1], m.group(1), ids[key]))
    if wrong:
        sys.exit('resource ids differ from R.java:\n' + '\n'.join(wrong))


main()
